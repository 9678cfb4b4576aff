/*
 * Robolectric tests that start the app under stub servers and check two things: that an already
 * stored device id survives the application's onCreate, and that each screen inflates with the
 * views it needs. Each test starts the stub servers in setUp and stops them in tearDown, so
 * screens that load data talk to those stubs. The second test logs in first, so the login screen
 * forwards at once and the data screens have a vendor to load for.
 */
package com.miroza.vendor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.TestSupport;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.activities.AddProductActivity;
import com.miroza.vendor.ui.activities.LoginActivity;
import com.miroza.vendor.ui.activities.MirozaVendorApplication;
import com.miroza.vendor.ui.activities.NotificationsActivity;
import com.miroza.vendor.ui.activities.ProductsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it, and each screen opens with its views. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A new set of stub servers per test; tearDown stops them so no server outlives the test that
     * started it.
     */
    private StubServers mStubs;

    @Before
    public void setUp() throws Exception {
        mStubs = TestSupport.startStubs();
    }

    @After
    public void tearDown() {
        mStubs.stop();
    }

    @Test
    public void deviceIdIsStoredOnceAndLauncherShowsTheForm() {
        // An id already exists before onCreate runs. Storing "kept-id" and then running onCreate
        // checks that the application keeps a stored id rather than replacing it.
        String deviceId = PreferencesManager.getDeviceID();
        assertFalse(deviceId.isEmpty());
        PreferencesManager.saveDeviceId("kept-id");
        // The instance initializer attaches the Robolectric application as base context before
        // onCreate, the same order Android uses, so onCreate can reach preferences.
        new MirozaVendorApplication() {{ attachBaseContext(RuntimeEnvironment.getApplication()); }}.onCreate();
        assertEquals("kept-id", PreferencesManager.getDeviceID());

        // setup() runs create, start and resume. No vendor is stored here, so the form stays open
        // and the activity is not finishing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.l_email));
        assertNotNull(login.findViewById(R.id.l_login_btn));
        assertFalse(login.isFinishing());
    }

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        // With a vendor already stored, LoginActivity starts ProductsActivity straight away
        // instead of waiting on its form.
        TestSupport.loginAsAcme();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ProductsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        final ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // Flipper child 1 appears only after the asynchronous product load returns from the stub
        // web service, so the test polls for it.
        TestSupport.waitFor(() -> ((ViewFlipper) products.findViewById(R.id.p_flipper)).getDisplayedChild() == 1);
        assertEquals("Acme Trading", ((TextView) products.findViewById(R.id.ab_title)).getText().toString());

        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        assertEquals("Add Product", ((TextView) add.findViewById(R.id.ab_title)).getText().toString());
        assertEquals(0, ((ViewFlipper) add.findViewById(R.id.fragments_flipper)).getDisplayedChild());

        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // With no notifications stored, the screen opens on flipper child 2, yet the clear button
        // is still visible.
        assertEquals(2, ((ViewFlipper) notifications.findViewById(R.id.n_flipper)).getDisplayedChild());
        assertTrue(notifications.findViewById(R.id.n_clear).getVisibility() == View.VISIBLE);
    }
}
