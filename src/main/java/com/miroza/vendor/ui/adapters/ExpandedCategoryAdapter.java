/*
 * Holds the list of categories shown expanded, plus a static map that other adapters share, from
 * each category to the id strings chosen under it. Constructing an instance replaces that map with
 * an empty one, so the last adapter built owns the shared state and any selections stored earlier
 * are dropped. addCategories gives each new category a key with a null value unless it is already
 * present. SubCategoryAdapter reads the values to decide which sub-categories are checked.
 */
package com.miroza.vendor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miroza.vendor.models.Category;
import com.miroza.vendor.ui.views.ExpandedCategoryView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @class ExpandedCategoryAdapter
 * <p/>
 * This class manages the list of expanded categories.
 */
public class ExpandedCategoryAdapter extends UltimateViewAdapter<ExpandedCategoryAdapter.ViewHolder> {
    public static final int VIEW_CATEGORY = 0;
    public static final int VIEW_HEADER = 1;
    public static final int VIEW_LOADING = 2;

    private LinkedList<Category> mCategories = new LinkedList<>();
    /**
     * Null until the first instance is built. A null value means no ids are stored for that
     * category. Keys are Category objects, so lookups depend on Category's equals and hashCode.
     */
    public static LinkedHashMap<Category, List<String>> selectedCategories;

    public ExpandedCategoryAdapter() {
        selectedCategories = new LinkedHashMap<>();
    }

    public ExpandedCategoryAdapter(List<Category> categoryList) {
        this();
        addCategories(categoryList);
    }

    public void addCategories(List<Category> categoryList) {
        mCategories.addAll(categoryList);
        for (Category category: categoryList){
            // Existing keys keep their id lists, so a category already filled in by
            // CategoryGridAdapter is not reset to null.
            if (!selectedCategories.containsKey(category)){
                selectedCategories.put(category , null);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Remove all the Categories.
     */
    public void removeAllCategories() {
        // Only the shown list is cleared; the shared map keeps its entries.
        mCategories.clear();
        notifyDataSetChanged();
    }

    public LinkedHashMap<Category, List<String>> getSelectedCategories() {
        return selectedCategories;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = new ExpandedCategoryView(parent.getContext());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions past the end of the list leave the view unbound.
        if (position < mCategories.size()) {
            Category categoryObj = mCategories.get(position);
            holder.categoryView.setCategory(categoryObj);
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
        return mCategories.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {

        public ExpandedCategoryView categoryView;

        public ViewHolder(View itemView) {
            super(itemView);

            if (itemView instanceof ExpandedCategoryView) {
                categoryView = (ExpandedCategoryView) itemView;
            }
        }
    }
}
