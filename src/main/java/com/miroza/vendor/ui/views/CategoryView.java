/*
 * A tile showing a category's image, loaded with Picasso, and its name, with a check mark overlay
 * that taps toggle and that is reported to an OnClickCategoryListener. The view must be created
 * with an Activity context, because the image height is derived from that activity's screen width.
 */
package com.miroza.vendor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.models.Category;
import com.miroza.vendor.utils.Util;
import com.squareup.picasso.Picasso;

public class CategoryView extends FrameLayout implements View.OnClickListener {
    // Events listener
    public interface OnClickCategoryListener {
        void onClickCategory(Category cat, boolean checkState);
    }

    private FrameLayout mRootView;
    private ImageView mImage;
    private TextView mNameTxv;
    private ImageView mCheckImage;

    private Category mCategory;
    private OnClickCategoryListener mListener;

    public CategoryView(Context context) {
        super(context);
        initialize();
    }

    public CategoryView(Context context, Category cat) {
        this(context);
        setCategory(cat);
    }

    private void initialize() {
        initializeViews();
        applyListener();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_category, this);
        mRootView = (FrameLayout) findViewById(R.id.c_root_view);
        mImage = (ImageView) findViewById(R.id.c_image);
        mNameTxv = (TextView) findViewById(R.id.c_name);
        mCheckImage = (ImageView) findViewById(R.id.c_image_check);

        // Sets the image height to half of the screen width minus 2dp. For example, on a 1080px
        // screen where dpToPx(2) returns 6, the height is (1080 - 6) / 2 = 537px.
        mImage.getLayoutParams().height = (Util.getScreenWidth((Activity) getContext()) - Util.dpToPx(2)) / 2;
    }

    private void applyListener() {
        mRootView.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mNameTxv.setOnClickListener(this);
        mCheckImage.setOnClickListener(this);
    }

    private void fillData() {
        // With no category set nothing is loaded, so a view built with the one-argument
        // constructor stays blank until setCategory is called.
        if (mCategory != null) {
            Picasso.with(getContext()).load(mCategory.getImageLink()).into(mImage);
            mNameTxv.setText(mCategory.getName());
        }
    }

    public void setCategory(Category category) {
        mCategory = category;
        fillData();
    }

    /**
     * Changes only the mark and sends no event, so it can restore the checked state from outside.
     */
    public void setChecked(boolean value) {
        mCheckImage.setVisibility(value ? VISIBLE : GONE);
    }

    public void setOnClickCategoryListener(OnClickCategoryListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tapping the visible check mark hides it and reports false. A tap anywhere else shows the
        // mark and reports true, even when it is already checked, so repeated taps on the tile
        // report true each time.
        if (v == mCheckImage) {
            mCheckImage.setVisibility(GONE);
            if (mListener != null) mListener.onClickCategory(mCategory, false);
        } else {
            mCheckImage.setVisibility(VISIBLE);
            if (mListener != null) mListener.onClickCategory(mCategory, true);
        }
    }
}
