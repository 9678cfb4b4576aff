/*
 * Lists sub-categories in a plain RecyclerView and checks each row whose id appears in any id list
 * of ExpandedCategoryAdapter.selectedCategories. Clicks go straight from each SubCategoryView to
 * the listener given to this adapter, which is handed to the view when its holder is created. That
 * shared map must be non-null before binding, so an ExpandedCategoryAdapter has to be constructed
 * first.
 */
package com.miroza.vendor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miroza.vendor.models.Category;
import com.miroza.vendor.ui.views.SubCategoryView;

import java.util.LinkedList;
import java.util.List;

/**
 * @class SubCategoryAdapter
 * <p/>
 * This class manages the list of sub-categories.
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

    private List<Category> mSubCategories = new LinkedList<>();
    private SubCategoryView.OnClickSubCategoryListener mOnClickSubCategoryListener;

    public SubCategoryAdapter() {
    }

    public SubCategoryAdapter(List<Category> subCategories) {
        // The given list is stored, not copied, so addSubCategories and removeAllSubCategories
        // change the caller's list too.
        mSubCategories = subCategories;
    }

    public void addSubCategories(List<Category> subCategories) {
        mSubCategories.addAll(subCategories);
        notifyDataSetChanged();
    }

    public void removeAllSubCategories() {
        mSubCategories.clear();
        notifyDataSetChanged();
    }

    public void setOnClickSubCategoryListener(SubCategoryView.OnClickSubCategoryListener onClickSubCategoryListener) {
        // Call this before the first holders are made, because holders already created keep the
        // listener they were given.
        mOnClickSubCategoryListener = onClickSubCategoryListener;
    }

    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SubCategoryView v = new SubCategoryView(parent.getContext());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < getItemCount()) {
            Category subCategory = mSubCategories.get(position);
            holder.subCategoryView.setCategory(subCategory);
            // Cleared first so a recycled view does not keep the check of the row it showed
            // before.
            holder.subCategoryView.setChecked(false);
            // The sub-category is matched against the ids stored under every category. With lists
            // ["3"] and null, sub-category 3 is checked and the null list is skipped.
            for (List<String> categoriesIds : ExpandedCategoryAdapter.selectedCategories.values()) {
                if (categoriesIds != null) {
                    Log.e("TAG" , "siiiize"+categoriesIds.size() );
                }
                if (categoriesIds != null && categoriesIds.contains("" + subCategory.getId())) {
                    holder.subCategoryView.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSubCategories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public SubCategoryView subCategoryView;

        public ViewHolder(View itemView) {
            super(itemView);

            if (itemView instanceof SubCategoryView) {
                subCategoryView = (SubCategoryView) itemView;
                // The field is read once, when the holder is built.
                subCategoryView.setOnClickSubCategoryListener(mOnClickSubCategoryListener);
            }
        }
    }
}
