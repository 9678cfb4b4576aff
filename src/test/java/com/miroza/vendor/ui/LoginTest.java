/*
 * Robolectric tests of logging in and logging out. The form is filled and submitted through its
 * own views, and the stub servers answer the credential check. Results are read from the intent
 * the activity starts, the stored vendor preferences and the most recent alert dialog. Logout goes
 * through the products screen's action-bar menu and must leave the login form showing again.
 */
package com.miroza.vendor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.TextView;

import com.miroza.vendor.R;
import com.miroza.vendor.TestSupport;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.activities.LoginActivity;
import com.miroza.vendor.ui.activities.ProductsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServers mStubs;

    @Before
    public void setUp() throws Exception {
        mStubs = TestSupport.startStubs();
    }

    @After
    public void tearDown() {
        mStubs.stop();
    }

    /**
     * Sets both fields and taps the button the way a user would, so the activity's own empty-field
     * check and login request both run.
     */
    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.l_email)).setText(email);
        ((EditText) login.findViewById(R.id.l_password)).setText(password);
        login.findViewById(R.id.l_login_btn).performClick();
    }

    /**
     * Reads the message of the latest alert dialog Robolectric recorded; tests compare it with
     * string resources so the check follows the app's wording.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rightLoginOpensTheListTitledWithTheCompany() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "vendor@miroza.test", "secret1");
        // The activity finishes only after the stub server accepts the credentials. Waiting for
        // that keeps the intent and preference checks after the reply.
        TestSupport.waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // The vendor id stored from the login reply is "1". ProductsActivity is built with the
        // very intent the login screen started, as Android would deliver it.
        assertEquals("1", PreferencesManager.getVendorId());
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, next).setup().get();
        assertEquals("Acme Trading", ((TextView) products.findViewById(R.id.ab_title)).getText().toString());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsItsMessageAndStays() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password is rejected before any request is sent, so its message can be checked
        // right after the click without waiting.
        submit(login, "vendor@miroza.test", "");
        assertEquals(login.getString(R.string.login_empty_fields), latestMessage());

        submit(login, "vendor@miroza.test", "wrong");
        // The button comes back enabled once the failed reply has been handled; waiting for it
        // marks the end of the request.
        TestSupport.waitFor(() -> login.findViewById(R.id.l_login_btn).isEnabled());
        assertEquals(login.getString(R.string.login_failed), latestMessage());
        assertFalse(login.isFinishing());
        // A refused login stores no vendor data.
        assertNull(PreferencesManager.getVendorData());
    }

    @Test
    public void logoutFromTheMenuClearsTheVendorAndShowsTheForm() throws Exception {
        TestSupport.loginAsAcme();
        final ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // Opening the menu and selecting spinner position 1 is the logout entry.
        products.findViewById(R.id.ab_menu).performClick();
        ((AppCompatSpinner) products.findViewById(R.id.ab_menu_spinner)).setSelection(1);
        TestSupport.waitFor(products::isFinishing);

        // Logout clears the stored vendor before the products screen finishes and starts
        // LoginActivity.
        assertNull(PreferencesManager.getVendorData());
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A fresh login screen now shows its form instead of forwarding, because no vendor is
        // stored.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.l_email).isShown());
    }
}
