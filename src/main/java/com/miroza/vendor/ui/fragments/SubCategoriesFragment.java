/*
 * Lists the subcategories of the categories given by setCategories in a vertical list and reports
 * which subcategory ids the user chose. The adapter is created once per fragment instance and kept
 * when the view is recreated. fillCategories rebuilds it from mCategories whenever the view is
 * created, categories are set or a refresh runs. Selection is read from the adapter's map of
 * category to chosen ids. A null value there adds no ids and makes isSubCategoriesSelected return
 * false.
 */
package com.miroza.vendor.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.models.Category;
import com.miroza.vendor.ui.adapters.ExpandedCategoryAdapter;
import com.miroza.vendor.ui.views.CustomRecyclerView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SubCategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ViewFlipper mCategoriesFlipper;
    private CustomRecyclerView mCategoriesRecycler;
    private ExpandedCategoryAdapter mCategoriesAdapter;
    private LinearLayoutManager mCategoriesLM;
    /**
     * The list last passed to setCategories, kept so that view recreation and refresh can refill
     * the adapter.
     */
    private List<Category> mCategories;

    public SubCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subcategories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
        fillCategories();
    }


    private void initialize() {
        initializeObjects();
        initializeViews();
        initializeAdapter();
        initializeLayoutManager();
        initializeRecycler();
        applyListeners();
    }

    private void initializeObjects() {

    }

    private void initializeViews() {
        // Get views
        mCategoriesFlipper = (ViewFlipper) getView().findViewById(R.id.sc_flipper);
        mCategoriesRecycler = (CustomRecyclerView) getView().findViewById(R.id.sc_recycler);
    }

    private void initializeAdapter() {
        // Only the first call creates the adapter, so its contents outlive a recreated view.
        if (mCategoriesAdapter == null)
            mCategoriesAdapter = new ExpandedCategoryAdapter();
    }

    private void initializeLayoutManager() {
        mCategoriesLM = new LinearLayoutManager(getContext());
    }

    private void initializeRecycler() {
        mCategoriesRecycler.setHasFixedSize(false);
        mCategoriesRecycler.setAdapter(mCategoriesAdapter);
        mCategoriesRecycler.setLayoutManager(mCategoriesLM);
    }

    private void applyListeners() {

    }

    private void fillCategories() {
        // Prepare
        mCategoriesAdapter.removeAllCategories();

        // A non-empty list shows flipper child 1; a null or empty list shows child 2.
        if (mCategories != null && mCategories.size() > 0) {
            mCategoriesFlipper.setDisplayedChild(1);
            mCategoriesAdapter.addCategories(mCategories);
        } else {
            mCategoriesFlipper.setDisplayedChild(2);
        }

        // The adapter is notified in both branches, so a list that has just been emptied is
        // redrawn as well.
        mCategoriesAdapter.notifyDataSetChanged();
    }

    /**
     * fillCategories uses the adapter and the flipper, so this must be called after onViewCreated.
     */
    public void setCategories(List<Category> categories) {
        this.mCategories = categories;
        fillCategories();
    }

    public List<String> getSelectedCategoriesIds() {
        // Ids are flattened in map order; for example, {A: [1, 2], B: null} gives [1, 2].
        List<String> catIds = new LinkedList<>();
        for (Map.Entry<Category, List<String>> category : mCategoriesAdapter.getSelectedCategories().entrySet()) {
            if (category.getValue() != null)
                catIds.addAll(category.getValue());
        }

        return catIds;
    }

    public boolean isSubCategoriesSelected() {
        // An empty map gives true; {A: [1], B: null} gives false.
        boolean isSubCategoriesSelected = true;
        for (Map.Entry<Category, List<String>> category : mCategoriesAdapter.getSelectedCategories().entrySet()) {
            if (category.getValue() == null) {
                isSubCategoriesSelected = false;
            }
        }

        return isSubCategoriesSelected;
    }

    @Override
    public void onRefresh() {
        // Refresh only redraws from the list already held; nothing is fetched.
        fillCategories();
    }

}
