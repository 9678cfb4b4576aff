/*
 * Robolectric tests of the notification badge on the products screen and of the notifications
 * screen itself. setUp logs in as vendor 1 and has the stub web service review two products, so
 * each test starts with two unseen notifications; reviews made later inside a test are newer ones.
 * The screens are driven through their views and the activity lifecycle. Results are read from the
 * badge text, the bell drawable's resource id, the flipper's displayed child and
 * NotificationsManager's stored state.
 */
package com.miroza.vendor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.TestSupport;
import com.miroza.vendor.managers.NotificationsManager;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.activities.NotificationsActivity;
import com.miroza.vendor.ui.activities.ProductsActivity;
import com.miroza.vendor.ui.views.CustomRecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The notification badge and the notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private StubServers mStubs;

    @Before
    public void setUp() throws Exception {
        mStubs = TestSupport.startStubs();
        TestSupport.loginAsAcme();
        // Product 1 is published with no reason and product 4 is unpublished with the reason
        // "Blurry photo". That reason is what the row's dialog shows later.
        mStubs.webService().review("1", "publish", null);
        mStubs.webService().review("4", "unpublish", "Blurry photo");
    }

    @After
    public void tearDown() {
        mStubs.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String count(ProductsActivity a) {
        return ((TextView) a.findViewById(R.id.ab_notification_count)).getText().toString();
    }

    /**
     * The resource id the bell drawable was created from is what tells the on and off icons apart.
     */
    private static int bell(ProductsActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.ab_notification)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row at the given index of the inner RecyclerView; returns the message of the dialog it opens and closes it. */
    private static String tapRow(RecyclerView rv, int index) {
        TestSupport.tapRow(rv.getChildAt(index));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // The positive button closes the dialog, so the next tap opens its own dialog on a clear
        // screen.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void badgeCountsFetchedUnseenOnesAndRecountsAfterTheScreen() throws Exception {
        ActivityController<ProductsActivity> c = Robolectric.buildActivity(ProductsActivity.class).setup();
        final ProductsActivity products = c.get();
        // The badge text appears only once the asynchronous fetch has counted the two unseen
        // reviews.
        TestSupport.waitFor(() -> count(products).equals("2"));
        assertEquals(R.drawable.ic_notification_on, bell(products));

        // Tapping the bell clears the badge text and switches the icon off at once, before the
        // notifications screen has even been set up.
        products.findViewById(R.id.ab_notification).performClick();
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", count(products));
        assertEquals(R.drawable.ic_notification_off, bell(products));
        // Running the notifications screen with the started intent lets the two notifications
        // already counted be treated as seen.
        Robolectric.buildActivity(NotificationsActivity.class, next).setup();

        // Back on the list with one newer review: only it counts, the two seen ones do not.
        mStubs.webService().review("3", "publish", null);
        // Stepping through pause, stop, restart, start and resume plays a return to the list,
        // which fetches again. Only review 3, newer than the two seen ones, counts, so the badge
        // reads "1".
        c.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> count(products).equals("1"));
        assertEquals(R.drawable.ic_notification_on, bell(products));
    }

    @Test
    public void screenRefreshesListsNewestFirstOpensOneClearsAndGoesBack() throws Exception {
        final NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final ViewFlipper flipper = screen.findViewById(R.id.n_flipper);
        assertEquals(2, flipper.getDisplayedChild());

        CustomRecyclerView recycler = screen.findViewById(R.id.n_recycler);
        // Pull to refresh shows child 0, the loading view, at once. Child 1, the list, appears
        // when the reply arrives.
        TestSupport.pullToRefresh(recycler);
        assertEquals(0, flipper.getDisplayedChild());
        TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1);

        RecyclerView rv = recycler.mRecyclerView;
        assertEquals(2, rv.getChildCount());
        View newest = rv.getChildAt(0);
        // Newest first: the unpublish of product 4 was reviewed after the publish of product 1, so
        // it comes first.
        assertEquals("Your product Leather Wallet has been unpublished", text(newest, R.id.n_message));
        // The date reads as year-month-day, a comma, then hours:minutes:seconds.
        assertTrue(text(newest, R.id.n_date).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Your product Red Phone Case has been published", text(rv.getChildAt(1), R.id.n_message));
        // Once the screen has listed them, no notification of vendor 1 counts as new.
        assertEquals(0, NotificationsManager.getInstance(screen).getNewNotificationsCount("1"));

        // The unpublished row's dialog shows the review reason. The published row, which has no
        // reason, shows its own message.
        assertEquals("Blurry photo", tapRow(rv, 0));
        assertEquals("Your product Red Phone Case has been published", tapRow(rv, 1));

        // With the servers stopped the refresh fails. The flipper goes back to child 1 with the
        // stored rows, and the spinner turns off. setRefreshing(true) is set first so that the
        // turn-off is observable.
        mStubs.stop(); // a failed refresh shows the stored list again
        recycler.setRefreshing(true);
        TestSupport.pullToRefresh(recycler);
        TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1);
        assertFalse(recycler.mSwipeRefreshLayout.isRefreshing());

        // Clear empties the stored list for vendor 1 and switches to child 2 at once, with no
        // server round trip awaited.
        screen.findViewById(R.id.n_clear).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertTrue(NotificationsManager.getInstance(screen).getNotifications("1").isEmpty());

        screen.findViewById(R.id.ab_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
