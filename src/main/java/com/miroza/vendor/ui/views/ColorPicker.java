package com.miroza.vendor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miroza.vendor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of ColorView swatches of which one is chosen. A colour is its six-digit hex string, such as
 * "FF0000", the form Product.colors holds.
 */
public class ColorPicker extends LinearLayout implements ColorView.OnSelectColorListener {
    private List<ColorView> mColorViews = new ArrayList<>();
    private String mSelectedColor;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_color_picker, this);
        initializeColorViews(this);
    }

    private void initializeColorViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorView) {
                ((ColorView) child).setOnSelectColorListener(this);
                mColorViews.add((ColorView) child);
            } else if (child instanceof ViewGroup) {
                initializeColorViews((ViewGroup) child);
            }
        }
    }

    /**
     * Null until a colour is chosen.
     */
    public String getSelectedColor() {
        return mSelectedColor;
    }

    public String getSelectedColorId() {
        return mSelectedColor;
    }

    /**
     * Marks the swatch of the colour, case aside, and unmarks the others.
     */
    public void setSelectedColor(String color) {
        mSelectedColor = color;
        for (ColorView colorView : mColorViews) {
            colorView.setChecked(colorView.getHexColor().equalsIgnoreCase(color));
        }
    }

    @Override
    public void onSelectColor(String color, boolean checked) {
        setSelectedColor(color);
    }
}
