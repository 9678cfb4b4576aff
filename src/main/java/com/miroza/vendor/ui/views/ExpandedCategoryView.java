/*
 * A row for one category, showing the category name with a count of selected subcategories and a
 * horizontal RecyclerView of its subcategories. Selections are kept in the static map
 * ExpandedCategoryAdapter.selectedCategories, keyed by Category and holding subcategory ids as
 * strings, so all rows share one selection state. Each subcategory tap updates that map and
 * redraws the name, which turns bold orange when the count is above zero. The row height is
 * computed once from the screen width and cached in a static field for every later row.
 */
package com.miroza.vendor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.models.Category;
import com.miroza.vendor.ui.adapters.ExpandedCategoryAdapter;
import com.miroza.vendor.ui.adapters.SubCategoryAdapter;
import com.miroza.vendor.utils.Util;

import java.util.LinkedList;
import java.util.List;

public class ExpandedCategoryView extends FrameLayout implements SubCategoryView.OnClickSubCategoryListener {
    //  Static variables
    private static int viewHeight = 0;
    //  Views
    private LinearLayout mRootView;
    private TextView mCategoryNameTxv;
    private RecyclerView mSubCategoriesRecycler;
    // Adapters
    private SubCategoryAdapter mSubCategoriesAdapter;
    // Layout managers
    private LinearLayoutManager mSubCategoriesLM;
    // Elements
    private Category mCategory;

    public ExpandedCategoryView(Context context) {
        super(context);
        initialize();
    }

    public ExpandedCategoryView(Context context, Category cat) {
        this(context);
        setCategory(cat);
    }

    /**
     * Order matters: the adapter must exist before the recycler receives it and before
     * applyListener registers this view on it.
     */
    private void initialize() {
        initializeViews();
        initializeAdapter();
        initializeLayoutManager();
        initializeRecycler();
        applyListener();
    }

    private void initializeViews() {
        inflate(getContext(), R.layout.view_expanded_category, this);
        mRootView = (LinearLayout) findViewById(R.id.ec_root_view);
        mCategoryNameTxv = (TextView) findViewById(R.id.ec_category_name);
        mSubCategoriesRecycler = (RecyclerView) findViewById(R.id.ec_recycler);
        // Set variable height
        if (viewHeight > 0) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
        } else {
            mCategoryNameTxv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Util.removeOnGlobalLayoutListener(mCategoryNameTxv, this);
                    // Set variable height
                    viewHeight = (int) (Util.getScreenWidth((Activity) getContext()) /2.5) + mCategoryNameTxv.getMeasuredHeight();
                    getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    getLayoutParams().height = viewHeight;
                }
            });
        }
    }

    private void initializeAdapter() {
        if (mSubCategoriesAdapter == null) mSubCategoriesAdapter = new SubCategoryAdapter();
    }

    private void initializeLayoutManager() {
        mSubCategoriesLM = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    private void initializeRecycler() {
        mSubCategoriesRecycler.setHasFixedSize(false);
        mSubCategoriesRecycler.setAdapter(mSubCategoriesAdapter);
        mSubCategoriesRecycler.setLayoutManager(mSubCategoriesLM);
    }

    private void applyListener() {
        mSubCategoriesAdapter.setOnClickSubCategoryListener(this);
    }

    /**
     * Get the number of selected subcategories
     * @return the selected subcategories count, 0 if none
     */
    private int getSelectedSubCategoriesCount() {
        // Returns 0 both when the category has no entry and when its entry was stored as null.
        List<String> subCategories = ExpandedCategoryAdapter.selectedCategories.get(mCategory);
        return (subCategories == null) ? 0 : subCategories.size();
    }

    /**
     * Update the category name
     */
    private void updateCategoryName() {
        int subCatsCount = getSelectedSubCategoriesCount();
        mCategoryNameTxv.setText(
                mCategory.getName() +
                        " (" + subCatsCount + ")");
        mCategoryNameTxv.setTextColor(subCatsCount > 0 ? getResources().getColor(R.color.app_orange) :
                Color.BLACK);
        mCategoryNameTxv.setTypeface(Typeface.DEFAULT, subCatsCount > 0 ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Must be called before any subcategory tap, since updateCategoryName and the map lookups use
     * mCategory. The adapter is cleared before it is refilled, so a view given a new category
     * keeps none of the old subcategories.
     */
    public void setCategory(Category category) {
        mCategory = category;
        updateCategoryName();
        mSubCategoriesAdapter.removeAllSubCategories();
        mSubCategoriesAdapter.addSubCategories(mCategory.getSubCategories());
        mSubCategoriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickSubCategory(Category subCategory, boolean isChecked) {
        List<String> subCategories = ExpandedCategoryAdapter.selectedCategories.get(mCategory);
        // A new list is created for the first check. It is stored in the map only through the put
        // in either branch, so unchecking with no entry stores null.
        if (subCategories == null) subCategories = new LinkedList<>();
        if (isChecked) {
            subCategories.add("" + subCategory.getId());
            ExpandedCategoryAdapter.selectedCategories.put(mCategory, subCategories);
        } else {
            // remove(Object) drops the first equal id string. When the list becomes empty the
            // entry is set to null rather than deleted, and getSelectedSubCategoriesCount reads
            // that as 0.
            subCategories.remove("" + subCategory.getId());
            if (subCategories.size() == 0) subCategories = null;
            ExpandedCategoryAdapter.selectedCategories.put(mCategory, subCategories);
        }
        updateCategoryName();
    }
}
