/*
 * Shows products in an UltimateRecyclerView, building each row as a ProductView when the view mode
 * is "list" and as a ProductSimpleView for any other mode. Binding fills the view with the product
 * at that position and adds a top margin to the first item in list mode, or to the first two items
 * otherwise. Products are added in batches, read back through getProducts and getProductAt, and
 * removed one at a time or all at once.
 */
package com.miroza.vendor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miroza.vendor.models.Product;
import com.miroza.vendor.ui.views.ProductSimpleView;
import com.miroza.vendor.ui.views.ProductView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * @class ProductsAdapter
 * <p/>
 * This class manages the list of products.
 */
public class ProductsAdapter extends UltimateViewAdapter<ProductsAdapter.ViewHolder> {
    public static final int VIEW_PRODUCT = 0;
    public static final int VIEW_HEADER = 1;
    public static final int VIEW_LOADING = 2;

    private List<Product> mProductList = new LinkedList<>();
    /**
     * Compared with equals in onCreateViewHolder, so any other value, including "List" in a
     * different case, selects ProductSimpleView.
     */
    private String mViewMode = "list";

    public ProductsAdapter() {
    }

    public ProductsAdapter(List<Product> productList) {
        this();
        addProducts(productList);
    }

    public void addProducts(List<Product> productList) {
        mProductList.addAll(productList);
        notifyDataSetChanged();
    }

    /**
     * Does not notify. Holders already created keep their view class.
     */
    public void setViewMode(String viewMode) {
        mViewMode = viewMode;
    }

    public List<Product> getProducts() {
        // Returns the adapter's own list, so changes made through it affect what is shown.
        return mProductList;
    }

    public Product getProductAt(int position) {
        return mProductList.get(position);
    }

    /**
     * Removes all the products.
     */
    public void removeAllProducts() {
        mProductList.clear();
        notifyDataSetChanged();
    }

    public void removeProduct(Product product) {
        // Removes the first equal product; the view is not notified here, so the caller refreshes
        // it.
        mProductList.remove(product);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v;
        // The mode is read only when a holder is created, so setViewMode alone does not change
        // rows already on screen.
        if (mViewMode.equals("list")) {
            v = new ProductView(parent.getContext());
        } else {
            v = new ProductSimpleView(parent.getContext());
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions past the end of the list leave the view unbound.
        if (position < mProductList.size()) {
            Product productObj = mProductList.get(position);
            // A holder keeps the view it was created with, so one made under the other mode is
            // bound through the class of the view it shows.
            if (holder.productView instanceof ProductView) {
                ((ProductView) holder.productView).setProduct(productObj);
                ((ProductView) holder.productView).addTopMargin(position == 0);
            } else {
                ((ProductSimpleView) holder.productView).setProduct(productObj);
                ((ProductSimpleView) holder.productView).addTopMargin(position < 2);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getAdapterItemCount() {
        return mProductList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Position 0 gets header id 0 and later positions get 1, so the first product is grouped
        // apart from the rest.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {

        public View productView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Kept as a plain View because its class depends on the mode at creation time.
            productView = itemView;
        }
    }
}
