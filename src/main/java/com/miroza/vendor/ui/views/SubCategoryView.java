/*
 * Builds a square tile for one subcategory with an image, a name and a check mark, sized from the
 * screen width. A tap on the check mark hides it and reports the category as unchecked; a tap
 * anywhere else shows it and reports the category as checked. The context must be an Activity,
 * because the size is computed through a cast to one.
 */
package com.miroza.vendor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.models.Category;
import com.miroza.vendor.utils.Util;
import com.squareup.picasso.Picasso;

public class SubCategoryView extends FrameLayout implements View.OnClickListener {

    private static int viewSize;
    private FrameLayout mRootView;
    private ImageView mImage;
    private TextView mNameTxv;
    private ImageView mCheckImage;
    private Category mCategory;
    private OnClickSubCategoryListener mListener;

    public SubCategoryView(Context context) {
        super(context);
        initialize();
    }

    public SubCategoryView(Context context, Category cat) {
        this(context);
        setCategory(cat);
    }

    private void initialize() {
        initializeViews();
        applyListener();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_subcategory, this);

        mRootView = (FrameLayout) findViewById(R.id.sc_root_view);
        mImage = (ImageView) findViewById(R.id.sc_image);
        mNameTxv = (TextView) findViewById(R.id.sc_name);
        mCheckImage = (ImageView) findViewById(R.id.sc_image_check);

        // Example: a width of 1080 gives 1080 / 2.5 = 432 px per side after the int cast
        // truncates, so two and a half tiles fit across.
        int size = (int) (Util.getScreenWidth((Activity) getContext()) / 2.5);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }

    private void applyListener() {
        // All four children share this listener, so a tap anywhere on the tile is handled in
        // onClick.
        mRootView.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mNameTxv.setOnClickListener(this);
        mCheckImage.setOnClickListener(this);
    }

    private void fillData() {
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
     * Changes only the mark and never calls the listener, so a saved selection can be restored
     * without callbacks.
     */
    public void setChecked(boolean isChecked) {
        mCheckImage.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    public void setOnClickSubCategoryListener(OnClickSubCategoryListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A GONE check mark takes no taps, so this branch runs only while the tile shows as
        // checked.
        if (v == mCheckImage) {
            mCheckImage.setVisibility(View.GONE);
            if (mListener != null)
                mListener.onClickSubCategory(mCategory, false);
        } else {
            // Taps on the root, image or name always report true, even on a tile that is already
            // checked, so the listener may get the same selection more than once.
            mCheckImage.setVisibility(View.VISIBLE);
            if (mListener != null)
                mListener.onClickSubCategory(mCategory, true);
        }
    }

    /**
     * isChecked is the tile's new state after the tap.
     */
    public interface OnClickSubCategoryListener {
        void onClickSubCategory(Category category, boolean isChecked);
    }
}
