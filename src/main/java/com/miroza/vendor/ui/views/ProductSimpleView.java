/*
 * Renders a product as a grid tile with its first image, name and price, and sizes the image so
 * two tiles fit across the screen width. The context must be an Activity, because the screen is
 * measured through a cast to one. setProduct(null) hides the tile's root instead of clearing the
 * fields.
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
import com.miroza.vendor.models.Product;
import com.miroza.vendor.utils.Util;
import com.squareup.picasso.Picasso;

public class ProductSimpleView extends FrameLayout {

    private FrameLayout mRootView;
    private ImageView mImage;
    private TextView mNameTxv;
    private TextView mPriceTxv;
    private TextView mTopMargin;
    private Product mProduct;

    public ProductSimpleView(Context context) {
        super(context);
        initializeViews();
    }

    public ProductSimpleView(Context context, Product product) {
        super(context);
        mProduct = product;
        initializeViews();
        fillData();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_product_simple, this);

        mTopMargin = (TextView) findViewById(R.id.p_margin);
        mRootView = (FrameLayout) findViewById(R.id.p_root_view);
        mImage = (ImageView) findViewById(R.id.p_image);
        mNameTxv = (TextView) findViewById(R.id.p_name);
        mPriceTxv = (TextView) findViewById(R.id.p_price);

        // image height fits two columns across the screen
        ViewGroup.LayoutParams params = mImage.getLayoutParams();
        // Example: a width of 1080 and a 3 dp gap of 9 px give (1080 - 9) / 2 = 535 px, since
        // integer division drops the half pixel. The params are changed in place before the first
        // layout pass.
        params.height = (Util.getScreenWidth((Activity) getContext()) - Util.dpToPx(3)) / 2;
    }

    private void fillData() {
        if (mProduct != null) {
            // Only the first image's path is loaded, and with no images the image view is left as
            // it was.
            if (mProduct.getImages() != null && mProduct.getImages().size() > 0) {
                Picasso.with(getContext()).load(mProduct.getImages().get(0).getPath()).into(mImage);
            }
            mNameTxv.setText(mProduct.getName());
            // The price is shown as returned with " QAR" appended, so 25 becomes "25 QAR".
            mPriceTxv.setText(mProduct.getPrice() + " QAR");
        }
    }

    public void setProduct(Product product) {
        mProduct = product;
        if (mProduct == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            fillData();
        }
    }

    public Product getProduct() {
        return mProduct;
    }

    public void addTopMargin(boolean addTopMargin) {
        // mTopMargin is a spacer TextView; showing it adds the gap above the tile.
        mTopMargin.setVisibility(addTopMargin ? View.VISIBLE : View.GONE);
    }
}
