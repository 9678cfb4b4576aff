/*
 * On creation, a stored vendor sends the user straight to ProductsActivity, and this activity
 * finishes without inflating its layout. A tap on the login button checks both fields, disables
 * the button and sends the request with this activity as callback. A successful response stores
 * the returned vendor and opens the products screen. A refused login or a network failure turns
 * the button back on and shows a dialog.
 */
package com.miroza.vendor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.managers.WSManager;
import com.miroza.vendor.models.VendorResponse;
import com.miroza.vendor.ui.dialogs.MessageDialog;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Launcher screen. A stored vendor goes straight to the products list; otherwise the vendor logs
 * in with email and password.
 */
public class LoginActivity extends AppCompatActivity implements retrofit.Callback<VendorResponse>, View.OnClickListener {

    /* Views */
    private EditText mEmailEdit;
    private EditText mPasswordEdit;
    private Button mLoginBtn;


    /* ----------------------------------------------LifeCycle METHOD---------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before setContentView, so on this path the view fields stay null and
        // initialize must not run.
        if (PreferencesManager.getVendorData() != null) {
            openProducts();
            return;
        }
        setContentView(R.layout.activity_login);
        initialize();
    }

    /* ----------------------------------------------INITIALIZATION METHOD---------------------------------------------------------- */
    private void initialize() {
        initializeViews();
        applyListeners();
    }

    private void initializeViews() {
        mEmailEdit      = (EditText) findViewById(R.id.l_email);
        mPasswordEdit   = (EditText) findViewById(R.id.l_password);
        mLoginBtn       = (Button) findViewById(R.id.l_login_btn);
    }

    private void applyListeners() {
        mLoginBtn.setOnClickListener(this);
    }

    private void openProducts() {
        startActivity(new Intent(this, ProductsActivity.class));
        // finish takes the login screen off the back stack, so Back from the products screen does
        // not return here.
        finish();
    }

    /* ----------------------------------------------onClick METHOD---------------------------------------------------------- */
    @Override
    public void onClick(View view) {
        if (view == mLoginBtn) {
            // Only the email is trimmed, so spaces in the password count.
            String email = mEmailEdit.getText().toString().trim();
            String password = mPasswordEdit.getText().toString();
            // Both fields are needed before the web service is asked.
            if (email.equals("") || password.equals("")) {
                new MessageDialog(this, 0, R.string.login_empty_fields, R.string.ok);
            } else {
                // Disabled until a callback runs, so a second tap cannot send a second request.
                // Both onResponse and onFailure turn it back on.
                mLoginBtn.setEnabled(false);
                WSManager.getInstance().login(email, password, this);
            }
        }
    }

    /* ----------------------------------------------API CALLBACK---------------------------------------------------------- */
    @Override
    public void onResponse(Response<VendorResponse> response, Retrofit retrofit) {
        mLoginBtn.setEnabled(true);
        // A refused login comes with an error code and no body.
        if (response.isSuccess() && response.body() != null) {
            // This vendor replaces any stored one and is what onCreate finds on the next launch.
            PreferencesManager.saveVendorData(response.body().getVendor());
            openProducts();
        } else {
            new MessageDialog(this, 0, R.string.login_failed, R.string.ok);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        mLoginBtn.setEnabled(true);
        Log.e("TAG", "error logging in =" + t.getMessage());
        new MessageDialog(this, null, "Please check your internet connection!", "OK");
    }
}
