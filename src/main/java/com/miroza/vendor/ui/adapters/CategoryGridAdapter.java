/*
 * Keeps the list of categories shown in a grid and which of them are checked, and copies each
 * checked category's chosen id list into the static map in ExpandedCategoryAdapter. Selected ids
 * arrive as a map from a category id in string form to a list of id strings.
 * setSelectedCategoriesIds merges them and matches the current categories, while addCategoryList
 * matches categories added later, so the two can be called in either order. Taps on a CategoryView
 * reach the holder's listener, which updates the checked list; on uncheck it also drops the
 * category from the stored ids and from the shared map. An ExpandedCategoryAdapter must have been
 * constructed before any category matches a stored id, because that static map is null until then.
 */
package com.miroza.vendor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miroza.vendor.models.Category;
import com.miroza.vendor.ui.views.CategoryView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @class CategoryGridAdapter
 * <p/>
 * This class manages the grid of categories.
 */
public class CategoryGridAdapter extends UltimateViewAdapter<CategoryGridAdapter.ViewHolder> {
    public static final int VIEW_CATEGORY = 0;
    public static final int VIEW_HEADER = 1;
    public static final int VIEW_LOADING = 2;

    /**
     * Keys are category ids turned into strings, so a category with id 12 is found under "12".
     * Insertion order is kept.
     */
    private Map<String, List<String>> mSelectedCategoriesIds = new LinkedHashMap<>();
    private List<Category> mCategoryList = new LinkedList<>();
    /**
     * Categories drawn as checked. getSelectedCategories returns this list itself, so callers see
     * later changes.
     */
    private List<Category> mSelectedCategories = new ArrayList<>();

    public CategoryGridAdapter() {
    }

    public CategoryGridAdapter(List<Category> categoryList) {
        this();
        addCategoryList(categoryList);
    }

    public void addCategoryList(List<Category> categoryList) {
        mCategoryList.addAll(categoryList);
        for (Category category : categoryList) {
            // Only categories in this batch are checked against the stored ids; ones already in
            // the list were handled by earlier calls.
            if (mSelectedCategoriesIds.containsKey(category.getId() + "")) {
                mSelectedCategories.add(category);
                ExpandedCategoryAdapter.selectedCategories.put(category, mSelectedCategoriesIds.get(category.getId() + ""));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Remove all the Categories.
     */
    public void removeAllCategories() {
        // Only the shown list is cleared. Selections and stored ids stay, so a category that is
        // added again and still has stored ids comes back checked.
        mCategoryList.clear();
        notifyDataSetChanged();
    }

    public Category getCategoryAt(int position) {
        return mCategoryList.get(position);
    }

    public void setSelectedCategoriesIds(Map<String, List<String>> categoriesIds) {
        mSelectedCategoriesIds.putAll(categoriesIds);
        for (Category category : mCategoryList) {
            if (mSelectedCategoriesIds.containsKey(category.getId() + "")) {
                // A category matched by an earlier call is already in the list and keeps its ids.
                if (!mSelectedCategories.contains(category))
                    mSelectedCategories.add(category);
                ExpandedCategoryAdapter.selectedCategories.put(category, mSelectedCategoriesIds.get(category.getId() + ""));
            }
        }
        notifyDataSetChanged();
    }

    public List<Category> getSelectedCategories() {
        return mSelectedCategories;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = new CategoryView(parent.getContext());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions past the end of the category list leave the view unbound.
        if (position < mCategoryList.size()) {
            Category categoryObj = mCategoryList.get(position);
            holder.categoryView.setCategory(categoryObj);
            // The checked state is set on every bind because a recycled view still carries the
            // state of the category it showed before.
            holder.categoryView.setChecked(mSelectedCategories.contains(categoryObj));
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
        return mCategoryList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position shares header id 0.
        return 0;
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder implements CategoryView.OnClickCategoryListener {

        public CategoryView categoryView;

        public ViewHolder(View itemView) {
            super(itemView);

            if (itemView instanceof CategoryView) {
                categoryView = (CategoryView) itemView;
                // The holder listens to its own view, so clicks update this adapter's selection
                // state without going through the bind step.
                categoryView.setOnClickCategoryListener(this);
            }
        }

        @Override
        public void onClickCategory(Category category, boolean checked) {
            if (checked) {
                mSelectedCategories.add(category);
            } else {
                // The category's stored ids go too, so a later addCategoryList will not check it
                // again unless setSelectedCategoriesIds passes ids for it.
                mSelectedCategoriesIds.remove("" + category.getId());
                mSelectedCategories.remove(category);
                ExpandedCategoryAdapter.selectedCategories.remove(category);
            }
        }
    }
}
