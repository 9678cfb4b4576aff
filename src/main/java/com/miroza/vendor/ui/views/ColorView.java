/*
 * A square colour swatch: a radio button whose shape background is tinted with one colour, plus a
 * check icon that marks the swatch as picked. The starting colour comes from the colorRes XML
 * attribute, or is -1 when the attribute is absent. After the first layout pass the height is set
 * equal to the measured width. Picking the swatch reports its colour to an OnSelectColorListener
 * as a six-digit hex string.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.miroza.vendor.R;
import com.miroza.vendor.utils.Util;

public class ColorView extends FrameLayout implements View.OnClickListener {
    // Interface
    public interface OnSelectColorListener {
        public void onSelectColor(String color, boolean checked);
    }

    // Views
    private RadioButton mColorBtn;
    private ImageView mCheckIcon;

    // Properties
    private int mColor;

    // Listener
    private OnSelectColorListener mOnSelectColorListener;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorViewAttrs, defStyleAttr, 0);
        int colorResId = a.getResourceId(R.styleable.ColorViewAttrs_colorRes, -1);
        a.recycle();
        // -1 marks a missing resource, and in that case it also becomes the colour itself, which
        // as an ARGB int is opaque white (0xFFFFFFFF).
        mColor = colorResId != -1 ? getResources().getColor(colorResId) : -1;
        initialize();
    }

    private void initialize() {
        initializeViews();
        applyListeners();
        setColor(mColor);
        setSoundEffectsEnabled(false);
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_color, this);
        mColorBtn = (RadioButton) findViewById(R.id.clr_btn);
        mCheckIcon = (ImageView) findViewById(R.id.clr_check);
        // The width is only known after layout, so the height is set in the first global layout
        // callback. The listener then removes itself so the resize happens only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Util.removeOnGlobalLayoutListener(ColorView.this, this);
                getLayoutParams().height = getMeasuredWidth();
            }
        });
    }

    private void applyListeners() {
        mColorBtn.setOnClickListener(this);
        mCheckIcon.setOnClickListener(this);
    }

    public void setOnSelectColorListener(OnSelectColorListener l) {
        mOnSelectColorListener = l;
    }

    public void setChecked(boolean isChecked) {
        mCheckIcon.setVisibility(isChecked ? VISIBLE : GONE);
    }

    public void setColor(int color) {
        // mutate gives this view its own drawable state, so tinting one swatch does not recolour
        // other views that share the same background resource.
        GradientDrawable bgShape = (GradientDrawable) mColorBtn.getBackground().mutate();
        mColor = color;
        bgShape.setColor(color);
    }

    public int getColor() {
        return mColor;
    }

    public String getHexColor() {
        // The mask drops the alpha byte. For example, 0xFFFF8800 becomes "FF8800", and -1 gives
        // "FFFFFF".
        return String.format("%06X", (0xFFFFFF & mColor));
    }

    @Override
    public void onClick(View v) {
        // Reports only while the radio button is checked, and the checked argument is then always
        // true. Hiding the icon again is left to setChecked.
        if (mColorBtn.isChecked()) {
            mCheckIcon.setVisibility(VISIBLE);
            if (mOnSelectColorListener != null) mOnSelectColorListener.onSelectColor(getHexColor(), true);
        }
    }
}
