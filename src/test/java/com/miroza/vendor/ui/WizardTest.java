package com.miroza.vendor.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.miroza.vendor.R;
import com.miroza.vendor.TestSupport;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.activities.AddProductActivity;
import com.miroza.vendor.ui.activities.ProductsActivity;
import com.miroza.vendor.ui.adapters.ProductsAdapter;
import com.miroza.vendor.ui.fragments.AddPhotosFragment;
import com.miroza.vendor.ui.views.CustomRecyclerView;
import com.miroza.vendor.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The add / edit product wizard, its four pages and its navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Each test gets its own stubs; tests read saved products back through webService() and seed
     * photos through s3().
     */
    private StubServers mStubs;
    /**
     * Replaced by every open call; every non-static helper reads it, so calling one before open
     * fails with a null activity.
     */
    private AddProductActivity mA;

    @Before
    public void setUp() throws Exception {
        mStubs = TestSupport.startStubs();
        TestSupport.loginAsAcme();
    }

    @After
    public void tearDown() {
        // refusedOrOfflineSaveShowsItsDialog stops the stubs itself, so this is a second stop
        // there; StubServers.stop swallows any exception from either server.
        mStubs.stop();
    }

    @Test
    public void addProductSendsWhatTheWizardCollected() throws Exception {
        open(null);
        toDetails();
        assertEquals("Phones (1)", text(row(0).findViewById(R.id.ec_category_name)));
        TestSupport.waitFor(() -> ((UltimateViewAdapter) grid().getAdapter()).getAdapterItemCount() == 6); // by load-more
        assertEquals(2, ((GridLayoutManager) grid().mRecyclerView.getLayoutManager()).getSpanSizeLookup().getSpanSize(6)); // the footer
        // Saving with nothing filled shows only the title error, and each later save fills one
        // field and expects the next error. This fixes the validation order: title, price,
        // discount price (asked only once the deal box is ticked), then colour.
        click(R.id.nb_save_btn);
        assertEquals(mA.getString(R.string.product_title_empty), error(R.id.p_title_error));
        assertEquals("", error(R.id.p_price_error));
        type(R.id.p_title, "Desk Fan");
        click(R.id.nb_save_btn);
        assertEquals("", error(R.id.p_title_error));
        assertEquals(mA.getString(R.string.product_price_empty), error(R.id.p_price_error));
        type(R.id.p_price, "100");
        click(R.id.p_is_deal);
        click(R.id.nb_save_btn);
        assertEquals(mA.getString(R.string.product_price_empty), error(R.id.p_price_discount_error));
        type(R.id.p_price_discount, "80");
        click(R.id.nb_save_btn);
        assertEquals(mA.getString(R.string.product_color_empty), error(R.id.p_color_error));
        colour();
        type(R.id.p_brand, "Breezy");
        type(R.id.p_made_in, "Egypt");
        type(R.id.p_warranty, "1 year");
        type(R.id.p_delivery, "2 days");
        click(R.id.nb_save_btn);
        TestSupport.waitFor(() -> msg().startsWith("Thank you"));

        // The saved product is read back as id 8, and updated_at is dropped before the compare.
        // The product id and the S3 base URL are replaced by "U" and "S3" so the expected text
        // holds for any of either. The typed discount 80 is stored as price and the typed 100 as
        // price_before_discount. The first category and first subcategory give {"1":["11"]}, and
        // the third swatch gives E53935.
        JsonObject p = mStubs.webService().product("8");
        p.remove("updated_at");
        assertEquals("{\"id\":\"8\",\"uuid\":\"U\",\"status\":\"1\",\"vendor_id\":\"1\",\"images\":[{\"id\":\"1\",\"name\":\"p1\","
                + "\"path\":\"S3/miroza-products/U/p1.webp\"}],\"keywords\":[],\"name\":\"Desk Fan\",\"price\":\"80\","
                + "\"is_deal\":\"1\",\"quality\":\"VIP\",\"brand\":\"Breezy\",\"warranty\":\"1 year\",\"delivery\":\"2 days\","
                + "\"price_before_discount\":\"100\",\"made_in\":\"Egypt\",\"colors\":[\"E53935\"],\"categories\":{\"1\":[\"11\"]}}",
                p.toString().replace(AppConstants.CURRENT_PRODUCT_ID, "U").replace(mStubs.s3().baseUrl(), "S3"));
        // Confirming the success dialog starts a new AddProductActivity and finishes this one.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AddProductActivity.class.getName(), started(mA));
        assertTrue(mA.isFinishing());
        assertEquals("Desk Fan", adapter(list("Fan")).getProductAt(0).getName());
    }

    @Test
    public void refusedOrOfflineSaveShowsItsDialog() throws Exception {
        // The stub refuses a save from this unknown vendor, so the first save ends in the failure
        // dialog and stores no product 8.
        TestSupport.loginAs(99, "ghost@miroza.test", "Ghost");
        open(null);
        toDetails();
        type(R.id.p_title, "Lamp");
        type(R.id.p_price, "10");
        colour();
        click(R.id.nb_save_btn);
        TestSupport.waitFor(() -> msg().equals("Saving product Failed. Please try again!"));
        assertNull(mStubs.webService().product("8"));
        button(DialogInterface.BUTTON_POSITIVE);
        mStubs.stop();
        // Kept so the next wait passes only on a new dialog, since the 500 answer shows the same
        // text as the refusal.
        Dialog refused = ShadowDialog.getLatestDialog();
        // Takes over the port of the app's configured web-service URL, now free after
        // mStubs.stop(), and answers every request with 500 and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(AppConstants.WS_BASE_URL).getPort()), 0);
        failing.createContext("/", x -> { x.sendResponseHeaders(500, -1); x.close(); });
        failing.start();
        click(R.id.nb_save_btn);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != refused && msg().equals("Saving product Failed. Please try again!"));
        button(DialogInterface.BUTTON_POSITIVE);
        // With nothing listening on that port any more, the next save fails to connect and shows
        // the connection message.
        failing.stop(0);
        click(R.id.nb_save_btn);
        TestSupport.waitFor(() -> msg().equals("Please check your internet connection!"));
    }

    @Test
    public void editOpensFilledFromTheListAndUpdatesTheProduct() throws Exception {
        String uuid = "0b6f1c2a-1d1e-4a51-9d7e-000000000001";
        mStubs.s3().put("miroza-products", uuid + "/a.webp", new byte[] {1});
        mStubs.s3().put("miroza-products", uuid + "/b.webp", new byte[] {2});
        Map<String, String> form = new HashMap<>();
        // Pairs are split on "," and then "=", so no value here may contain either sign.
        for (String kv : "vendor_id=1,name=Red Phone Case,price=80,price_before_discount=100,is_deal=1,quality=VIP,colors=FF0000,subcategories=12,made_in=China".split(","))
            form.put(kv.split("=")[0], kv.split("=")[1]);
        mStubs.webService().editProduct("1", form);
        ProductsActivity list = list("Red");
        // Tapping row 0 of the searched list starts the wizard with an edit Intent, which open
        // reuses.
        TestSupport.tapRow(at(((CustomRecyclerView) list.findViewById(R.id.p_recycler)).mRecyclerView, 0, 0));
        open(shadowOf(list).getNextStartedActivity());

        ViewGroup strip = mA.findViewById(R.id.ap_images_scroll);
        assertEquals(2, strip.getChildCount());
        View first = strip.getChildAt(0);
        TestSupport.waitFor(() -> {
            // Each check advances the main looper 100 ms, so delayed main-thread work, such as
            // setting the downloaded photo, gets to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) first.findViewById(R.id.pi_image)).getDrawable() != null;
        });
        click(first.findViewById(R.id.pi_image));
        click(first.findViewById(R.id.pi_delete_btn));
        button(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> strip.getChildCount() == 1);
        click(R.id.nb_next_btn);
        assertEquals(1, page()); // the deleted saved photo is not taken for one still uploading
        assertEquals(View.VISIBLE, at(grid().mRecyclerView, 0, R.id.c_image_check).getVisibility());
        click(R.id.nb_next_btn);
        assertEquals("Phones (1)", text(row(0).findViewById(R.id.ec_category_name)));
        // Subcategory child 1 is checked because the saved product has subcategory 12, while child
        // 0 is the one that saves as 11 in addProductSendsWhatTheWizardCollected.
        assertEquals(View.VISIBLE, at((RecyclerView) row(0).findViewById(R.id.ec_recycler), 1, R.id.sc_image_check).getVisibility());
        click(R.id.nb_next_btn);
        // Joining the five fields with "|" compares them in one assertion. Price shows 100 and the
        // discount 80, read back from price_before_discount and price.
        assertEquals("Red Phone Case|100|true|80|China", text(mA.findViewById(R.id.p_title)) + "|" + text(mA.findViewById(R.id.p_price))
                + "|" + ((CheckBox) mA.findViewById(R.id.p_is_deal)).isChecked() + "|" + text(mA.findViewById(R.id.p_price_discount))
                + "|" + text(mA.findViewById(R.id.p_made_in)));
        type(R.id.p_title, "Red Phone Case XL");
        click(R.id.nb_save_btn);
        TestSupport.waitFor(() -> msg().equals("Your product has been updated successfully! What\u2019s next?"));
        assertEquals("Red Phone Case XL", mStubs.webService().product("1").get("name").getAsString());
        // Saving an edit changes product 1 in place and creates no product 8.
        assertNull(mStubs.webService().product("8"));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mA.isFinishing());
    }

    @Test
    public void pagesOpenOnlyWithTheirDataAndBackStepsBack() throws Exception {
        open(null);
        click(R.id.nb_next_btn);
        // With no photo, next stays on page 0 and shows images_empty.
        gate(0, R.string.images_empty);
        View overlay = photo("p1");
        // Jumping by the page bar to page 1 while the photo's upload overlay still shows is
        // refused with images_uploading.
        click(((ViewGroup) mA.findViewById(R.id.nb_pages)).getChildAt(1));
        gate(0, R.string.images_uploading);
        TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        click(R.id.nb_next_btn);
        tap(grid().mRecyclerView, 0, R.id.c_root_view);
        // Refreshing the categories drops the pick just made, so the tick disappears and next is
        // refused on page 1.
        TestSupport.pullToRefresh(grid());
        TestSupport.waitFor(() -> at(grid().mRecyclerView, 0, R.id.c_image_check).getVisibility() == View.GONE);
        click(R.id.nb_next_btn);
        gate(1, R.string.categories_empty);
        tap(grid().mRecyclerView, 0, R.id.c_root_view);
        click(R.id.nb_next_btn);
        // Jumping straight to the details page with no subcategory picked stops on page 2.
        click(((ViewGroup) mA.findViewById(R.id.nb_pages)).getChildAt(3));
        gate(2, R.string.subcategories_empty);
        // Back steps one page at a time; on page 0 it finishes the wizard and starts
        // ProductsActivity.
        mA.onBackPressed();
        assertEquals(1, page());
        mA.onBackPressed();
        assertEquals(0, page());
        mA.onBackPressed();
        assertTrue(mA.isFinishing());
        assertEquals(ProductsActivity.class.getName(), started(mA));

        open(null);
        click(R.id.ab_close);
        assertTrue(mA.isFinishing());
        assertEquals(ProductsActivity.class.getName(), started(mA));
    }

    /** Photo, first category, its first subcategory: the details page. */
    private void toDetails() throws Exception {
        View overlay = photo("p1");
        // Next is refused while the photo is still uploading, so the overlay must be gone first.
        TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        click(R.id.nb_next_btn);
        tap(grid().mRecyclerView, 0, R.id.c_root_view);
        click(R.id.nb_next_btn);
        tap((RecyclerView) row(0).findViewById(R.id.ec_recycler), 0, R.id.sc_root_view);
        click(R.id.nb_next_btn);
    }

    /**
     * The third swatch of the picker; in addProductSendsWhatTheWizardCollected it saves as colour
     * E53935.
     */
    private void colour() {
        ((ViewGroup) mA.findViewById(R.id.p_color_picker)).getChildAt(2).findViewById(R.id.clr_btn).performClick();
    }

    private CustomRecyclerView grid() {
        return mA.findViewById(R.id.c_categories_recycler);
    }

    private int page() {
        return ((ViewFlipper) mA.findViewById(R.id.fragments_flipper)).getDisplayedChild();
    }

    /**
     * Checks both the refusal message and that the flipper stayed on the given page.
     */
    private void gate(int page, int message) {
        assertEquals(mA.getString(message), msg());
        assertEquals(page, page());
    }

    private static String started(android.app.Activity a) {
        // Robolectric removes the Intent it returns, so each call yields the next started
        // activity; with none started, getComponent throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static ProductsAdapter adapter(ProductsActivity list) {
        return (ProductsAdapter) ((CustomRecyclerView) list.findViewById(R.id.p_recycler)).getAdapter();
    }

    /** A products list searched for keyword, as a user searches it. */
    private static ProductsActivity list(String keyword) throws Exception {
        // A separate ProductsActivity that searches the stub's products, used to check what the
        // wizard saved or to enter edit mode.
        ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        CustomRecyclerView recycler = list.findViewById(R.id.p_recycler);
        // the recycler loads the next pages by itself; search once the last one is in
        TestSupport.waitFor(() -> adapter(list).getAdapterItemCount() > 1 && !recycler.isLoadMoreEnabled());
        ((TextView) list.findViewById(R.id.p_search_editext)).setText(keyword);
        list.findViewById(R.id.p_search_btn).performClick();
        // Returns only once the search has narrowed the list to a single row.
        TestSupport.waitFor(() -> adapter(list).getAdapterItemCount() == 1);
        return list;
    }

    private void open(Intent intent) {
        // A null Intent opens the wizard for a new product; an Intent from the products list opens
        // it to edit.
        mA = Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
    }

    /** Hands in a photo as the app's picker does: its file first, then the picked callback. */
    private View photo(String name) throws Exception {
        // The file is written before onImagePicked is called, so the fragment finds it on disk
        // under the current product's images path.
        File file = new File(AppConstants.CURRENT_PRODUCT_IMAGES_PATH, name + ".webp");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        ((AddPhotosFragment) mA.getSupportFragmentManager().findFragmentById(R.id.fragment_add_images))
                .onImagePicked(bitmap, name);
        ViewGroup strip = mA.findViewById(R.id.ap_images_scroll);
        // The newest strip child's upload overlay; callers wait for it to turn GONE, which marks
        // the upload as done.
        return strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.pi_upload_layout);
    }

    private void click(int id) throws Exception {
        click(mA.findViewById(id));
    }

    private static void click(View v) throws Exception {
        v.performClick();
        // The always-true condition still sends every click through waitFor before the next step.
        TestSupport.waitFor(() -> true);
    }

    private void type(int id, String text) {
        ((TextView) mA.findViewById(id)).setText(text);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String error(int id) {
        View v = mA.findViewById(id);
        // A hidden error view counts as "", so an empty expectation means no error is shown,
        // whatever stale text the view holds.
        return v.getVisibility() == View.VISIBLE ? text(v) : "";
    }

    /** Row i of the subcategories page (an ExpandedCategoryView), once laid out. */
    private View row(int i) throws Exception {
        return at(((CustomRecyclerView) mA.findViewById(R.id.sc_recycler)).mRecyclerView, i, 0);
    }

    /** View id (0: the child itself) in child i of the list, once laid out. */
    private static View at(RecyclerView rv, int i, int id) throws Exception {
        // Waits until at least i + 1 children are attached; i indexes attached child views, not
        // adapter positions.
        TestSupport.waitFor(() -> rv.getChildCount() > i);
        return id == 0 ? rv.getChildAt(i) : rv.getChildAt(i).findViewById(id);
    }

    private static void tap(RecyclerView rv, int i, int id) throws Exception {
        click(at(rv, i, id));
    }

    /** Message of the latest dialog, app or support AlertDialog. */
    private static String msg() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Both dialog kinds keep their text in android.R.id.message. A missing dialog or message
        // gives "", so waitFor conditions built on msg() never throw before a dialog appears.
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    private static void button(int which) throws Exception {
        // Assumes the latest dialog is a support AlertDialog; any other dialog fails the cast.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }
}
