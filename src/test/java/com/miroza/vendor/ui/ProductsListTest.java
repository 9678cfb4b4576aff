/*
 * Robolectric tests of ProductsActivity against the stub web service, logged in as vendor 1 in
 * setUp unless a test switches vendor. Tests drive the screen through its views and then wait,
 * through expect and expectPage1, until the adapter's product names reach a given order, because
 * each load finishes asynchronously. The stub data gives six products across two pages, with page
 * 1 holding the first four. A final pair of tests checks that Util.isConnectedToInternet follows
 * whether the stub web service runs, and how the screen ends loading and refresh when it does not.
 */
package com.miroza.vendor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.TestSupport;
import com.miroza.vendor.models.Product;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.activities.AddProductActivity;
import com.miroza.vendor.ui.activities.ProductsActivity;
import com.miroza.vendor.ui.adapters.ProductsAdapter;
import com.miroza.vendor.ui.views.CustomRecyclerView;
import com.miroza.vendor.ui.views.FilterGroup;
import com.miroza.vendor.ui.views.FilterView;
import com.miroza.vendor.ui.views.ProductSimpleView;
import com.miroza.vendor.ui.views.ProductView;
import com.miroza.vendor.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ProductsActivity: pages, refresh, empty view, list/grid, keywords, filters, opening products; Util.isConnectedToInternet. */
@RunWith(RobolectricTestRunner.class)
public class ProductsListTest {
    /**
     * Page 1 in display order. ALL is page 1 followed by the two products of page 2.
     */
    private static final String[] PAGE1 = {"Coffee Mug", "Desk Lamp", "Leather Wallet", "Wireless Mouse"};
    private static final String[] ALL = {"Coffee Mug", "Desk Lamp", "Leather Wallet", "Wireless Mouse", "Blue Phone Case", "Red Phone Case"};
    private StubServers mStubs;

    @Before
    public void setUp() throws Exception {
        mStubs = TestSupport.startStubs();
        TestSupport.loginAsAcme();
    }

    @After
    public void tearDown() {
        mStubs.stop();
    }

    @Test
    public void listsPagesNewestFirstRefreshesAndShowsEmptyView() throws Exception {
        ProductsActivity a = open();
        // the recycler asks for page 2 itself once page 1 is laid out; refresh reloads page 1 alone
        expect(a, ALL);
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.p_flipper)).getDisplayedChild());
        assertEquals("Coffee Mug", text(row(a, 0), R.id.p_name));
        // The reference line is "SKU: " followed by the product's reference.
        assertEquals("SKU: 0b6f1c2a-1d1e-4a51-9d7e-000000000006", text(row(a, 0), R.id.p_reference));
        assertEquals("Updated: 2026-12-15, 09:00:00", text(row(a, 0), R.id.p_update_date));
        // Each of rows 0 to 2 shows one status with a fixed color. Row 0, for example, must read
        // "Published" over #43A047.
        String[][] statuses = {{"Published", "#43A047"}, {"Pending", "#F5A623"}, {"Unpublished", "#E53935"}};
        for (int i = 0; i < 3; i++) {
            TextView status = row(a, i).findViewById(R.id.p_status);
            assertEquals(statuses[i][0], status.getText().toString());
            assertEquals(Color.parseColor(statuses[i][1]), ((ColorDrawable) status.getBackground()).getColor());
        }

        // Once the refresh reloads page 1, the recycler is scrolled to position 3, the last of the
        // four loaded. That makes it fetch page 2, which ends with Red Phone Case and does not
        // repeat Blue Phone Case.
        mStubs.webService().review("2", "publish", null); // Blue Phone Case becomes the newest
        TestSupport.pullToRefresh(recycler(a));
        TestSupport.waitFor(() -> names(a).get(0).equals("Blue Phone Case"));
        recycler(a).mRecyclerView.scrollToPosition(3); // to the end of page 1
        expect(a, "Blue Phone Case", "Coffee Mug", "Desk Lamp", "Leather Wallet", "Wireless Mouse", "Red Phone Case");

        // A vendor with no products gets flipper child 2 and an empty adapter.
        TestSupport.loginAs(2, "empty@miroza.test", "Empty Shop");
        ProductsActivity empty = open();
        TestSupport.waitFor(() -> ((ViewFlipper) empty.findViewById(R.id.p_flipper)).getDisplayedChild() == 2);
        assertTrue(names(empty).isEmpty());
    }

    @Test
    public void gridModeShowsTwoColumnsOfCellsAndListModeOneColumnOfRows() throws Exception {
        ProductsActivity a = open();
        expect(a, ALL);
        // Switching mode installs a new adapter that loads page 1 again, hence expectPage1 instead
        // of expect.
        a.findViewById(R.id.fbar_mode_grid).performClick();
        expectPage1(a);
        assertEquals(2, ((GridLayoutManager) recycler(a).mRecyclerView.getLayoutManager()).getSpanCount());
        View first = row(a, 0), second = row(a, 1);
        assertTrue(first instanceof ProductSimpleView && second instanceof ProductSimpleView);
        // Equal tops, and the second cell starting at or after the first's right edge (one pixel
        // of slack), place two cells side by side.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight() - 1);
        assertEquals("Coffee Mug", text(first, R.id.p_name));
        assertEquals("40 QAR", text(first, R.id.p_price));
        assertEquals("220 QAR", text(second, R.id.p_price));
        // A positive height shows the cell's image is laid out with a real size.
        assertTrue(first.findViewById(R.id.p_image).getHeight() > 0);

        a.findViewById(R.id.fbar_mode_list).performClick();
        expectPage1(a);
        // List mode keeps the GridLayoutManager but with one span.
        assertEquals(1, ((GridLayoutManager) recycler(a).mRecyclerView.getLayoutManager()).getSpanCount());
        assertTrue(row(a, 0) instanceof ProductView && row(a, 1) instanceof ProductView);
        // The second row starts at or below the first row's bottom, so rows stack.
        assertTrue(row(a, 1).getTop() >= row(a, 0).getBottom() - 1);
    }

    @Test
    public void keywordsFromButtonOrKeyboardNarrowTheListAndClearBringsAllBack() throws Exception {
        ProductsActivity a = open();
        expect(a, ALL);
        EditText search = a.findViewById(R.id.p_search_editext);
        ViewFlipper buttons = a.findViewById(R.id.p_search_btns_flipper);
        search.setText("mug");
        // Any typed text flips the search buttons to child 1; clearing flips them back to 0.
        assertEquals(1, buttons.getDisplayedChild());
        a.findViewById(R.id.p_search_btn).performClick();
        expect(a, "Coffee Mug");

        search.setText("phone");
        // The keyboard's search action runs the same search as the button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expect(a, "Blue Phone Case", "Red Phone Case");
        search.setText("mug lamp"); // each word is a keyword of its own
        a.findViewById(R.id.p_search_btn).performClick();
        expect(a, "Coffee Mug", "Desk Lamp");

        a.findViewById(R.id.p_search_clear_btn).performClick();
        expectPage1(a);
        assertEquals("", search.getText().toString());
        assertEquals(0, buttons.getDisplayedChild());
    }

    @Test
    public void publishedOnlySwitchAndFilterPanelNarrowTheList() throws Exception {
        ProductsActivity a = open();
        expect(a, ALL);
        FilterView row = a.findViewById(R.id.fbar_published_only);
        // reports counts the clicks the FilterView passes on to its own listener. A tap on the
        // switch, and later one on the name, must each add exactly one.
        int[] reports = {0};
        row.setOnClickListener(v -> reports[0]++);
        row.findViewById(R.id.filter_switch).performClick();
        assertEquals(1, reports[0]); // a tap on the switch or its name reports once
        // The switch narrows the list to published products once the list is refreshed.
        TestSupport.pullToRefresh(recycler(a));
        expect(a, "Coffee Mug", "Wireless Mouse", "Red Phone Case");
        row.findViewById(R.id.filter_name).performClick();
        assertEquals(2, reports[0]);

        View filterBtn = a.findViewById(R.id.fbar_filter_btn);
        filterBtn.performClick();
        // The filter panel is added asynchronously, so the test waits until its status group
        // exists.
        TestSupport.waitFor(() -> a.findViewById(R.id.f_status) != null);
        FilterGroup status = a.findViewById(R.id.f_status);
        // Children 0 and 2 of the status group are Pending and Unpublished. Applying them lists
        // the three products with those statuses, marks the filter button selected and hides the
        // panel.
        status.getChildAt(0).findViewById(R.id.filter_selection_name).performClick(); // Pending
        status.getChildAt(2).findViewById(R.id.filter_selection_name).performClick(); // Unpublished
        a.findViewById(R.id.f_btn_apply).performClick();
        expect(a, "Desk Lamp", "Leather Wallet", "Blue Phone Case");
        assertTrue(filterBtn.isSelected());
        assertFalse(status.isShown());

        filterBtn.performClick();
        TestSupport.waitFor(status::isShown);
        // Clear drops the filters, reloads page 1 and unselects the filter button.
        a.findViewById(R.id.f_btn_clear).performClick();
        expectPage1(a);
        assertFalse(filterBtn.isSelected());
    }

    @Test
    public void tappingARowOpensItAndAddOpensAnEmptyForm() throws Exception {
        ProductsActivity a = open();
        expect(a, ALL);
        // Row 1 is Desk Lamp. Its Product goes to AddProductActivity as the "product" extra, while
        // the add button starts the same activity with no extras at all.
        TestSupport.tapRow(row(a, 1));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Desk Lamp", ((Product) edit.getSerializableExtra("product")).getName());

        a.findViewById(R.id.p_add_btn).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getExtras());
    }

    @Test
    public void connectedOnlyWhileTheWebServiceRuns() {
        assertTrue(Util.isConnectedToInternet());
        mStubs.stop();
        assertFalse(Util.isConnectedToInternet());
    }

    @Test
    public void unreachableServerEndsLoadingAndRefreshAndSaysSo() throws Exception {
        // With the servers down, the first load ends on flipper child 2 with the connection alert.
        // A later refresh also ends with the spinner off, which is why it is switched on first.
        mStubs.stop();
        ProductsActivity a = open();
        TestSupport.waitFor(() -> ((ViewFlipper) a.findViewById(R.id.p_flipper)).getDisplayedChild() == 2);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please check your internet connection!", message.getText().toString());
        recycler(a).setRefreshing(true);
        TestSupport.pullToRefresh(recycler(a));
        TestSupport.waitFor(() -> !recycler(a).mSwipeRefreshLayout.isRefreshing());
    }

    private static ProductsActivity open() {
        return Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    private static CustomRecyclerView recycler(ProductsActivity a) {
        return a.findViewById(R.id.p_recycler);
    }

    private static List<String> names(ProductsActivity a) {
        List<String> names = new ArrayList<>();
        for (Product p : ((ProductsAdapter) recycler(a).getAdapter()).getProducts()) names.add(p.getName());
        return names;
    }

    /** Waits until the recycler's adapter holds these products, in this order. */
    private static void expect(ProductsActivity a, String... names) throws Exception {
        List<String> want = Arrays.asList(names);
        try {
            // If waitFor gives up with an AssertionError, assertEquals fails again with both lists
            // in its message.
            TestSupport.waitFor(() -> names(a).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, names(a));
        }
    }

    /** Waits until the new adapter holds page 1; the recycler may append page 2 by itself. */
    private static void expectPage1(ProductsActivity a) throws Exception {
        // The size check comes first so that subList never runs on fewer than four names.
        TestSupport.waitFor(() -> names(a).size() >= 4 && names(a).subList(0, 4).equals(Arrays.asList(PAGE1)));
    }

    /** The laid-out view at an adapter position. */
    private static View row(ProductsActivity a, int position) {
        RecyclerView rv = recycler(a).mRecyclerView;
        // findViewByPosition finds only laid-out views, so callers ask for positions already on
        // screen.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
