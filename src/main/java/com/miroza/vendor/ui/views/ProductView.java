/*
 * Shows a product row with its name, SKU, update date and a colored status label. setProduct
 * stores the model and fills every field, and a null product leaves the previous content. Status
 * ids index two parallel resource arrays, one of texts and one of color strings.
 */
package com.miroza.vendor.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.models.Product;

public class ProductView extends FrameLayout {

    private TextView mProductNameTxv;
    private TextView mProductRefTxv;
    private TextView mProductStatus;
    private TextView mProductDateTxv;
    private TextView mTopMargin;

    private Product mProduct;

    public ProductView(Context context) {
        this(context, null);
    }

    public ProductView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public ProductView(Context context, AttributeSet attributeSet, int styleResource) {
        super(context, attributeSet, styleResource);
        initializeViews();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_product, this);

        mTopMargin = (TextView) findViewById(R.id.p_margin);
        mProductNameTxv = (TextView) findViewById(R.id.p_name);
        mProductRefTxv = (TextView) findViewById(R.id.p_reference);
        mProductDateTxv = (TextView) findViewById(R.id.p_update_date);
        mProductStatus = (TextView) findViewById(R.id.p_status);
    }

    private void fillData() {
        if (mProduct != null) {
            mProductNameTxv.setText(mProduct.getName());
            // The labels are prefixed in code, and string concatenation prints a null id or date
            // as "null".
            mProductRefTxv.setText("SKU: " + mProduct.getUUID());
            mProductDateTxv.setText("Updated: " + mProduct.getUpdateDate());
            mProductStatus.setText(getStatusTextById(mProduct.getStatus()));
            mProductStatus.setBackgroundColor(getStatusColorById(mProduct.getStatus()));
        }
    }

    // status ids start at 1
    private String getStatusTextById(String status) {
        // The status must be a decimal integer string; anything else, including null, makes
        // parseInt throw NumberFormatException. Example: "2" reads index 1, while "0" or a value
        // past the array end gives "UNKNOWN".
        int statusId = Integer.parseInt(status);
        String[] status_array = getResources().getStringArray(R.array.product_status_texts);
        return statusId >= 1 && (statusId - 1) < status_array.length ? status_array[statusId - 1] : "UNKNOWN";
    }

    private int getStatusColorById(String status) {
        // Uses the same 1-based lookup on the color array, whose length is checked on its own.
        // Entries must be strings Color.parseColor accepts, such as "#RRGGBB", and ids out of
        // range give black.
        int statusId = Integer.parseInt(status);
        String[] status_array = getResources().getStringArray(R.array.product_status_colors);
        return statusId >= 1 && (statusId - 1) < status_array.length ? Color.parseColor(status_array[statusId - 1]) : Color.BLACK;
    }

    public void setProduct(Product product) {
        mProduct = product;
        fillData();
    }

    public Product getProduct() {
        return mProduct;
    }

    public void addTopMargin(boolean addTopMargin) {
        mTopMargin.setVisibility(addTopMargin ? View.VISIBLE : View.GONE);
    }
}
