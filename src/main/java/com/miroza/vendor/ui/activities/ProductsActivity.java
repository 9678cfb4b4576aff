/*
 * Lists the current vendor's products from WSManager a page at a time, with keyword search, a
 * published filter from the filter bar, extra filters from a FiltersFragment, and a list or
 * two-column grid mode. Every change of search, filter or mode builds a fresh parameter map and
 * reloads page 1. The reply's current page decides whether the adapter is cleared first, and its
 * next page drives load more. onStart reloads the notification badge and page 1 each time the
 * screen becomes visible. A global layout listener watches the keyboard so that closing it while
 * the search field has focus runs the search, and touches outside a focused text field hide the
 * keyboard.
 */
package com.miroza.vendor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.NotificationsManager;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.managers.WSManager;
import com.miroza.vendor.models.Notification;
import com.miroza.vendor.models.NotificationResponse;
import com.miroza.vendor.models.ProductResponse;
import com.miroza.vendor.ui.adapters.ProductsAdapter;
import com.miroza.vendor.ui.dialogs.MessageDialog;
import com.miroza.vendor.ui.fragments.FiltersFragment;
import com.miroza.vendor.ui.views.ActionBarView;
import com.miroza.vendor.ui.views.CustomRecyclerView;
import com.miroza.vendor.ui.views.FilterSimpleBar;
import com.miroza.vendor.utils.Util;
import com.marshalchen.ultimaterecyclerview.RecyclerItemClickListener;
import com.melnykov.fab.FloatingActionButton;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Response;
import retrofit.Retrofit;

public class ProductsActivity extends AppCompatActivity
        implements retrofit.Callback<ProductResponse>, CustomRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        FiltersFragment.OnUpdateFiltersListener, FilterSimpleBar.OnChangeViewModeListener, FilterSimpleBar.OnClickFilterButtonListener,
        ActionBarView.ActionBarEventsListener, RecyclerItemClickListener.OnItemClickListener,
        View.OnFocusChangeListener, EditText.OnEditorActionListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        TextWatcher {

    /* Views */
    private ActionBarView mActionBar;
    private CustomRecyclerView mProductsRecycler;
    private FilterSimpleBar mFilterBar;
    private EditText mSearchEdit;
    private ViewFlipper mProductsFlipper, mSearchBtnsFlipper;
    private ImageView mSearchBtn, mSearchClearBtn;
    private FloatingActionButton mAddProductBtn;

    /* Fragments*/
    private FiltersFragment mFiltersFragment;

    /* Others*/
    private Map<String,Object> mSearchBasicFilters;
    /**
     * Both filter maps are merged into every request after the fixed keys. The additional filters
     * are added last, so on a shared key they override the basic ones, and both override sort,
     * status, vendor and page.
     */
    private Map<String,Object> mSearchAdditionalFilters;
    /**
     * Text of the last search that ran, used to skip a reload when the same text is submitted
     * again.
     */
    private String mLastSearchedKeywords = "";
    private ProductsAdapter mProductsAdapter;
    /**
     * Reply to the latest products request. loadMore reads its next page from here, so paging can
     * only start once a reply has arrived.
     */
    private ProductResponse mLastProductResponse;


    /* ----------------------------------------------LifeCycle METHOD---------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        initialize();
        addListenerKeyboard();

    }

    @Override
    protected void onStart() {
        // Runs on every return to this screen, such as after AddProductActivity or
        // NotificationsActivity, so the products and the badge are fetched again from page 1.
        super.onStart();

        loadNotifications();
        loadProductsByPage(1);
    }

    /* ----------------------------------------------INITIALIZATION METHOD---------------------------------------------------------- */
    private void initialize() {
        // initializeAdapter must run before initializeRecycler, which hands the adapter to the
        // recycler, and the views must be found before listeners are attached to them.
        initializeObjects();
        initializeViews();
        initializeAdapter();
        initializeRecycler();
        applyListeners();
    }

    private void initializeObjects() {
        mSearchBasicFilters = new LinkedHashMap<>();
        mSearchAdditionalFilters = new LinkedHashMap<>();
    }

    private void initializeViews() {
        mActionBar          = (ActionBarView) findViewById(R.id.p_action_bar);
        mSearchEdit         = (EditText) findViewById(R.id.p_search_editext);
        mSearchBtnsFlipper  = (ViewFlipper) findViewById(R.id.p_search_btns_flipper);
        mSearchBtn          = (ImageView) findViewById(R.id.p_search_btn);
        mSearchClearBtn     = (ImageView) findViewById(R.id.p_search_clear_btn);
        mFilterBar          = (FilterSimpleBar) findViewById(R.id.p_filter_bar);
        mAddProductBtn      = (FloatingActionButton) findViewById(R.id.p_add_btn);
        mProductsFlipper    = (ViewFlipper) findViewById(R.id.p_flipper);
        mProductsRecycler   = (CustomRecyclerView) findViewById(R.id.p_recycler);

        // config views
        mActionBar.setTitle(PreferencesManager.getVendorData().getCompanyName());
        mActionBar.showBackButton(false);
        // The badge starts from the count already in the store, before loadNotifications in
        // onStart refreshes it.
        mActionBar.setNotificationCount(NotificationsManager.getInstance(this).getNewNotificationsCount(PreferencesManager.getVendorId()));

        // The button is tied to the inner RecyclerView field of the wrapper, not to the wrapper
        // itself.
        mAddProductBtn.attachToRecyclerView(mProductsRecycler.mRecyclerView);
        mFilterBar.setBackgroundAlpha(220);
    }

    private void initializeAdapter() {
        mProductsAdapter = new ProductsAdapter();
    }

    private void initializeRecycler() {
        mProductsRecycler.showLoadMoreItemNum = 1;
        mProductsRecycler.mSwipeRefreshLayout.setProgressViewEndTarget(true, Util.dpToPx(110));
        mProductsRecycler.setHasFixedSize(false);
        mProductsRecycler.setAdapter(mProductsAdapter);
        mProductsRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        mProductsRecycler.enableLoadmore();

    }

    private void applyListeners() {
        mActionBar.setActionBarEventsListener(this);
        mSearchEdit.setOnFocusChangeListener(this);
        mSearchEdit.setOnEditorActionListener(this);
        mSearchEdit.addTextChangedListener(this);
        mSearchBtn.setOnClickListener(this);
        mSearchClearBtn.setOnClickListener(this);
        mFilterBar.setOnChangeViewModeListener(this);
        mFilterBar.setOnClickFilterButtonListener(this);
        mProductsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
        mProductsRecycler.setOnLoadMoreListener(this);
        mProductsRecycler.setDefaultOnRefreshListener(this);
    }

    /* ----------------------------------------------DATA METHOD---------------------------------------------------------- */

    private void loadNotifications(){
        // Refreshes only the badge. Each received notification is saved into NotificationsManager,
        // and the badge is then read back from the store's new count, not from the reply.
        WSManager.getInstance().getNotifications(PreferencesManager.getVendorId(), new retrofit.Callback<NotificationResponse>() {
            @Override
            public void onResponse(Response<NotificationResponse> response, Retrofit retrofit) {
                if(response != null){
                    NotificationResponse res = response.body();
                    if(res != null && res.getNotifications() != null) {
                        for (Notification notification : res.getNotifications()) {
                            NotificationsManager.getInstance(ProductsActivity.this).saveNotification(PreferencesManager.getVendorId(), notification);
                        }
                    }


                    if(mActionBar != null) {
                        mActionBar.setNotificationCount(NotificationsManager.getInstance(ProductsActivity.this).getNewNotificationsCount(PreferencesManager.getVendorId()));
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // A failed call only logs; the badge keeps the count it last showed.
                Log.e("TAG", "error loading notifs ="+t.getMessage());

            }
        });
    }
    private void clearFilters(){
        // Only the extra filters are cleared; the keyword filter stays. Dropping the fragment
        // makes the next filter tap build a new FiltersFragment.
        mSearchAdditionalFilters.clear();
        mFiltersFragment = null;
        mFilterBar.getFilterBtn().setSelected(false);
        loadProductsByPage(1);
    }


    private Map<String,Object> buildRequestParams(int pageIndex){
        // Fixed keys go in first and the filter maps after, and putAll replaces any value under
        // the same key. For page 3 with a search for red shoe, the map holds sort, status, vendor,
        // page=3 and then keywords=red,shoe.
        Map<String,Object> params = new LinkedHashMap<>();
        params.put("sort",  "updated_at,desc");
        params.put("status",  mFilterBar.getPublishedFilter().getValue());
        params.put("vendor", PreferencesManager.getVendorId());
        params.put("page",pageIndex);
        params.putAll(mSearchBasicFilters);
        params.putAll(mSearchAdditionalFilters);
        return params;
    }

    private void updateSearchBasicFilter(String key, Object value){
        // Spaces are removed only for this test. An empty value, "   " or " -1 " removes the key,
        // while any other value is stored as given. Every call, removal included, reloads page 1.
        if(value.toString().replace(" ", "").equals("") || value.toString().replace(" ", "").equals("-1")){
            mSearchBasicFilters.remove(key);
        }else{
            mSearchBasicFilters.put(key, value);
        }
        loadProductsByPage(1);
    }

    private void updateSearchAdditionalFilters(Map<String,Object> filters){
        // The map is kept as passed, not copied, and the filter button stays selected until
        // clearFilters.
        mSearchAdditionalFilters = filters;
        mFilterBar.getFilterBtn().setSelected(true);
        loadProductsByPage(1);
    }

    private void loadProductsByPage(int page){
        // A fresh map is built on each call, so every page request carries the current filters.
        WSManager.getInstance().getProducts(buildRequestParams(page), this);
    }

    private void searchKeywords(boolean animationEnabled){
        String kws = mSearchEdit.getText().toString();
        // Text equal to the last search is not searched again, but the focus and keyboard steps
        // below still run.
        if(!kws.equals(mLastSearchedKeywords)){
            mLastSearchedKeywords = kws;
            // Spaces become commas, so red shoe is sent as keywords=red,shoe.
            kws = kws.replace(" ", ",");
            updateSearchBasicFilter("keywords", kws);
            mProductsFlipper.setDisplayedChild(0);
        }
        mSearchEdit.clearFocus();
        // isKeyboardOpen is set false before the keyboard is hidden. When the keyboard closes,
        // onGlobalLayout then takes neither branch and does not call searchKeywords a second time.
        if(animationEnabled) {
            isKeyboardOpen = false;
            removeListenerkeyboard();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
            addListenerKeyboard();
        }
    }


    /**
     * True while the last layout pass found the keyboard up; written by onGlobalLayout and
     * searchKeywords.
     */
    private boolean isKeyboardOpen;
    private View activityRootView;

    private void addListenerKeyboard(){
        // The content view is compared in height with its root view in onGlobalLayout to tell
        // whether the keyboard is up.
        activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void removeListenerkeyboard(){
        Util.removeOnGlobalLayoutListener(activityRootView, this);
    }

    /* ----------------------------------------------LOADMORE LISTENER---------------------------------------------------------- */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // A next page of -1 means there are no more pages. Before any page arrives there is none
        // to ask for.
        if(mLastProductResponse != null && mLastProductResponse.getNextPage() != -1)
          loadProductsByPage(mLastProductResponse.getNextPage());
    }



    /* ----------------------------------------------API CALLBACK---------------------------------------------------------- */
    @Override
    public void onResponse(Response<ProductResponse> response, Retrofit retrofit) {
        // Stored before the checks, so loadMore always sees the newest reply, even one without
        // products.
        mLastProductResponse = response.body();
        if(mLastProductResponse != null && mLastProductResponse.getProducts() != null) {

            // Child 1 when this page has products, child 2 when it has none.
            mProductsFlipper.setDisplayedChild((mLastProductResponse.getProducts().size() > 0) ? 1 : 2);
            // A next page of -1 turns load more off. Any other value turns it back on if an
            // earlier last page had switched it off.
            if(mLastProductResponse.getNextPage() == -1){
                mProductsRecycler.disableLoadmore();
            }else{
                if(!mProductsRecycler.isLoadMoreEnabled())
                    mProductsRecycler.reenableLoadmore();
            }

            // Page 1 replaces the list, as after a refresh, search, filter or mode change; every
            // other page appends to it.
            if(mLastProductResponse.getCurrentPage() == 1){ // first page
                mProductsAdapter.removeAllProducts();
            }


            mProductsAdapter.addProducts(mLastProductResponse.getProducts());


        }else{
            // A null body or product list empties the list, shows child 2 and stops paging.
            mProductsFlipper.setDisplayedChild(2);
            mProductsAdapter.removeAllProducts();
            mProductsRecycler.disableLoadmore();
        }

    }

    @Override
    public void onFailure(Throwable t) {
        Log.e("TAG", "error loading products =" + t.getMessage());
        // Leaves the loading view for the products already shown, or the empty view, and says why.
        mProductsRecycler.setRefreshing(false);
        mProductsFlipper.setDisplayedChild((mProductsAdapter.getAdapterItemCount() > 0) ? 1 : 2);
        new MessageDialog(this, null, "Please check your internet connection!", "OK");
    }


    /* ----------------------------------------------onClick METHOD---------------------------------------------------------- */
    public void onClickAddProduct(View v){
        startActivity(new Intent(this, AddProductActivity.class));
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, AddProductActivity.class);
        // The tapped product goes to AddProductActivity as the "product" extra; onClickAddProduct
        // opens the same screen without it.
        intent.putExtra("product", mProductsAdapter.getProductAt(position));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible filters panel, and only leaves the activity when none is
        // shown.
        if(mFiltersFragment != null && mFiltersFragment.isVisible()){
            mFiltersFragment.hide();
        }else {
            super.onBackPressed();
        }
    }

    /* ----------------------POCKET FILTER LISTENER---------------------------*/
    @Override
    public void onChangeViewMode(String mode) {
        // Any mode other than "list" gets the two-column grid.
        if(mode.equals("list")) {
            mProductsRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        }else{
            GridLayoutManager glm = new GridLayoutManager(this, 2);
            // The lookup reads the mProductsAdapter field on each call, so it follows the new
            // adapter set further down.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // grid items take one column, everything else spans the full row
                    switch (mProductsAdapter.getItemViewType(position)) {
                        case ProductsAdapter.VIEW_PRODUCT:
                            return 1;
                        default:
                            return 2;
                    }
                }
            });
            mProductsRecycler.setLayoutManager(glm);
        }

        // The old adapter is emptied and replaced by a new one in the chosen mode. Page 1 is then
        // fetched again with the loading child shown.
        mProductsAdapter.removeAllProducts();
        mProductsFlipper.setDisplayedChild(0);
        mProductsAdapter = new ProductsAdapter();
        mProductsRecycler.setAdapter(mProductsAdapter);
        mProductsAdapter.setViewMode(mode);
        loadProductsByPage(1);

    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }
    @Override
    public void onClickNotification() {
        // The badge is zeroed at once; onStart fetches the count again when this screen comes
        // back.
        mActionBar.setNotificationCount(0);
        startActivity(new Intent(this, NotificationsActivity.class));
        overridePendingTransition(R.anim.anim_enter_right_left, R.anim.anim_exit_right_left);
    }
    @Override
    public void onClickSettings() {
    }
    @Override
    public void onClickLogout() {
        // finish takes this screen off the stack, so back from the login screen does not return
        // here.
        PreferencesManager.clearUserData();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /* ----------------------POCKET FILTER LISTENER---------------------------*/
    @Override
    public void onApplyFilters(Map<String, Object> filters) {
        updateSearchAdditionalFilters(filters);
    }

    @Override
    public void onClearFilters() {
        clearFilters();
    }

    @Override
    public void onClickFilterButton(FilterSimpleBar filterBar) {
        // The fragment is made once and reused, so it keeps its state between openings until
        // clearFilters drops it.
        if(mFiltersFragment == null) {
            mFiltersFragment = new FiltersFragment();
            mFiltersFragment.setOnUpdateFiltersListener(this);
        }
        mFiltersFragment.show(this, R.id.p_root_view);
    }


    /* ----------------------SEARCH EDIT LISTENER---------------------------*/
    @Override
    public void onClick(View view) {
        if(view == mSearchBtn){
            searchKeywords(true);
        }else if(view == mSearchClearBtn){
            // The text is emptied and searchKeywords runs without the keyboard steps. An empty
            // search removes the keywords filter and reloads page 1, unless the last search was
            // already empty.
            mSearchEdit.setText("");
            searchKeywords(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME search action is handled here; returning false leaves every other action to
        // its default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchKeywords(true);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The clear button (child 1) shows only while the field has focus and text.
        // afterTextChanged shows it for any non-empty text, whether the field has focus or not.
        if(hasFocus && mSearchEdit.getText().length() > 0){
            mSearchBtnsFlipper.setDisplayedChild(1);
        }else{
            mSearchBtnsFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        mSearchBtnsFlipper.setDisplayedChild(editable.length() > 0 ? 1 : 0);
    }
    /* ----------------------RECYCLER LISTENER---------------------------*/
    @Override
    public void onRefresh() {
        loadProductsByPage(1);
    }

    @Override
    public void onGlobalLayout() {
        // Height of the whole window minus height of the content; more than 100 pixels is taken as
        // the keyboard being up. For a root of 1920 and content of 1100 the difference is 820, so
        // the keyboard counts as open.
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if(heightDiff > 100){//  keyboard show
            if(!isKeyboardOpen && mSearchEdit.hasFocus()) {

            }
            isKeyboardOpen = true;
        }else if(isKeyboardOpen){
            if(mSearchEdit.hasFocus()){
                searchKeywords(false);
            }
            isKeyboardOpen = false;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, since the touch itself may move it.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are shifted into the focused view's parent space. With the
            // view's left at 20 and its screen x also 20, a touch at raw x 300 gives x 300, which
            // is outside when its right edge is 220.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only a lifted touch outside the focused view hides the keyboard, and focus is
            // cleared from the view that held it before dispatch.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);

                view.clearFocus();
            }
        }
        return ret;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the layout listener added in onCreate and added again by searchKeywords.
        removeListenerkeyboard();
    }
}
