/*
 * Shows a paged, two-column grid of categories fetched from a web service, and lets the caller
 * preset or read the selection kept by the grid adapter. When the view is created, it builds its
 * views, adapter, grid layout and listeners in a fixed order, then requests page 1 with itself as
 * the callback. Each reply is stored as the last response. Its next page drives later load-more
 * requests, and a current page of 1 clears the adapter before new items are added. Pull-to-refresh
 * clears the selected categories and asks for page 1 again. A failed request stops the refresh
 * spinner and shows a message dialog.
 */
package com.miroza.vendor.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.WSManager;
import com.miroza.vendor.models.Category;
import com.miroza.vendor.models.CategoryResponse;
import com.miroza.vendor.ui.adapters.CategoryGridAdapter;
import com.miroza.vendor.ui.adapters.ExpandedCategoryAdapter;
import com.miroza.vendor.ui.dialogs.MessageDialog;
import com.miroza.vendor.ui.views.CustomRecyclerView;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CategoriesFragment extends Fragment implements Callback<CategoryResponse>,
        CustomRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private ViewFlipper mCategoriesFlipper;
    private CustomRecyclerView mCategoriesRecycler;
    private CategoryGridAdapter mCategoriesAdapter;
    private GridLayoutManager mCategoriesGridLM;
    /**
     * Body of the most recent reply. It is null before the first reply and after a reply that had
     * no body, and while it is null loadMore requests nothing.
     */
    private CategoryResponse mLastCategoryResponse;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
        // Only the first page is requested here; every later page comes through loadMore.
        loadCategoriesByPage(1);
    }

    /**
     * Views must be looked up before the adapter step, which already switches the flipper. The
     * adapter and the layout manager must exist before the recycler step attaches them.
     */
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
        mCategoriesFlipper = (ViewFlipper) getView().findViewById(R.id.c_categories_flipper);
        mCategoriesRecycler = (CustomRecyclerView) getView().findViewById(R.id.c_categories_recycler);
    }

    private void initializeAdapter() {
        mCategoriesAdapter = new CategoryGridAdapter();
        // Flipper child 1 is shown before any reply arrives, and onResponse switches to the same
        // child again.
        mCategoriesFlipper.setDisplayedChild(1);
    }

    private void initializeLayoutManager() {
        mCategoriesGridLM = new GridLayoutManager(getContext(), 2);
        // The lookup asks the adapter for each position's view type, so it must follow the
        // adapter's view types. With 2 spans, two category items share a row.
        mCategoriesGridLM.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A category takes one column, everything else the full row
                switch (mCategoriesAdapter.getItemViewType(position)) {
                    case CategoryGridAdapter.VIEW_CATEGORY:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
    }

    private void initializeRecycler() {
        // Items are appended page by page, so the recycler's size can change with its content.
        mCategoriesRecycler.setHasFixedSize(false);
        mCategoriesRecycler.setAdapter(mCategoriesAdapter);
        mCategoriesRecycler.setLayoutManager(mCategoriesGridLM);
    }

    private void applyListeners() {
        // The fragment handles both load-more and refresh itself, which routes both into
        // loadCategoriesByPage.
        mCategoriesRecycler.setOnLoadMoreListener(this);
        mCategoriesRecycler.setDefaultOnRefreshListener(this);
    }

    private void loadCategoriesByPage(int page) {
        // The fragment is passed as the Retrofit callback, so the result arrives in onResponse or
        // onFailure.
        WSManager.getInstance().getCategories(page, this);
    }

    /**
     * The adapter is created in onViewCreated, so this and getSelectedCategories must not be
     * called before then.
     */
    public void setSelectedCategoriesIds(Map<String, List<String>> catIds) {
        mCategoriesAdapter.setSelectedCategoriesIds(catIds);
    }

    public List<Category> getSelectedCategories() {
        return mCategoriesAdapter.getSelectedCategories();
    }

    /**
     * Both arguments are ignored; the page to fetch comes only from the last response. For
     * example, a reply with next page 3 makes the next call request page 3.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // A next page of -1 means the last response was the final page, so nothing is requested;
        // nor is anything before a page has arrived.
        if (mLastCategoryResponse != null && mLastCategoryResponse.getNextPage() != -1) {
            loadCategoriesByPage(mLastCategoryResponse.getNextPage());
        }
    }

    @Override
    public void onResponse(Response<CategoryResponse> response, Retrofit retrofit) {
        // This is assigned before the null check, so a reply without a body also replaces the
        // previous one and stops further load-more until a later reply arrives.
        mLastCategoryResponse = response.body();
        mCategoriesFlipper.setDisplayedChild(1);
        if (mLastCategoryResponse != null) {
            if (mLastCategoryResponse.getNextPage() == -1) {
                // On the final page, load-more is switched off; any other page switches it back
                // on, which matters after a refresh.
                mCategoriesRecycler.disableLoadmore();
            } else {
                mCategoriesRecycler.reenableLoadmore();
            }
            // Page 1 replaces the whole list, both on the first load and on refresh; any other
            // page is appended. For example, pages 1 then 2 give both pages' items, while a
            // refresh returning page 1 leaves only page 1.
            if (mLastCategoryResponse.getCurrentPage() == 1) {
                mCategoriesAdapter.removeAllCategories();
            }
            mCategoriesAdapter.addCategoryList(mLastCategoryResponse.getCategories());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Stops the pull-to-refresh spinner so the user can pull again; the dialog has no title.
        mCategoriesRecycler.setRefreshing(false);
        new MessageDialog(getActivity(), null, "Please check your internet connection!", "OK");
    }

    @Override
    public void onRefresh() {
        // Clears the list returned by getSelectedCategories and the static selection in
        // ExpandedCategoryAdapter before the list is reloaded from page 1.
        mCategoriesAdapter.getSelectedCategories().clear();
        ExpandedCategoryAdapter.selectedCategories.clear();
        loadCategoriesByPage(1);
    }
}
