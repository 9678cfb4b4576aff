/*
 * Shows the current vendor's notifications, kept by NotificationsManager, in a one-column list. On
 * create the adapter is filled from that local store with no network call. A swipe refresh asks
 * WSManager for the vendor's notifications, saves each one into the store and rebuilds the adapter
 * from it. A ViewFlipper shows child 0 while a request runs, child 1 when the adapter holds
 * notifications and child 2 when it holds none, and showNotifications chooses between 1 and 2
 * after every change. Tapping a row opens a dialog with its text, and the clear button empties
 * both the store and the adapter.
 */
package com.miroza.vendor.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miroza.vendor.R;
import com.miroza.vendor.managers.NotificationsManager;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.managers.WSManager;
import com.miroza.vendor.models.Notification;
import com.miroza.vendor.models.NotificationResponse;
import com.miroza.vendor.ui.adapters.NotificationsAdapter;
import com.miroza.vendor.ui.views.ActionBarView;
import com.miroza.vendor.ui.views.CustomRecyclerView;
import com.marshalchen.ultimaterecyclerview.RecyclerItemClickListener;

import retrofit.Response;
import retrofit.Retrofit;

public class NotificationsActivity extends AppCompatActivity
        implements retrofit.Callback<NotificationResponse>, SwipeRefreshLayout.OnRefreshListener, ActionBarView.ActionBarEventsListener,
        RecyclerItemClickListener.OnItemClickListener, View.OnClickListener{

    /* Views */
    private ViewFlipper mNotificationsFlipper;
    private ActionBarView mActionBar;
    private CustomRecyclerView mNotificationsRecycler;
    private TextView mClearBtn;


    /* ----------------------------------------------LifeCycle METHOD---------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initialize();

        showNotifications();
    }


    /* ----------------------------------------------INITIALIZATION METHOD---------------------------------------------------------- */
    private void initialize() {
        initializeViews();
        initializeRecycler();
        applyListeners();
    }

    private void initializeViews() {
        mActionBar              = (ActionBarView) findViewById(R.id.n_action_bar);
        mNotificationsFlipper   = (ViewFlipper) findViewById(R.id.n_flipper);
        mClearBtn               = (TextView) findViewById(R.id.n_clear);
        mNotificationsRecycler  = (CustomRecyclerView) findViewById(R.id.n_recycler);

        // config views
        mActionBar.setTitle("Notifications");
        mActionBar.hideActionButtons();
        mActionBar.showBackButton(true);

        // events
        mClearBtn.setOnClickListener(this);
    }

    private void initializeRecycler() {
        mNotificationsRecycler.setHasFixedSize(false);
        // The adapter is built from the stored list for the vendor id in preferences. Nothing is
        // fetched here, so newer notifications only appear after a pull to refresh.
        mNotificationsRecycler.setAdapter(new NotificationsAdapter(NotificationsManager.getInstance(this).getNotifications(PreferencesManager.getVendorId())));
        mNotificationsRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        // Load more stays off because the stored list is handed to the adapter in one piece and no
        // later pages are requested in this activity.
        mNotificationsRecycler.disableLoadmore();
    }

    private void showNotifications(){
        // The choice is made from the current adapter's count, not the store. The seen state is
        // updated only when there is at least one notification to show.
        if(((NotificationsAdapter)mNotificationsRecycler.getAdapter()).getNotifications() .size() > 0 ){
            mNotificationsFlipper.setDisplayedChild(1);
            NotificationsManager.getInstance(this).updateNotificationsSeen(PreferencesManager.getVendorId());
        }else{
            mNotificationsFlipper.setDisplayedChild(2);
        }
    }

    private void applyListeners() {
        mActionBar.setActionBarEventsListener(this);
        mNotificationsRecycler.setDefaultOnRefreshListener(this);
        mNotificationsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    /* ----------------------------------------------DATA METHOD---------------------------------------------------------- */
    private void loadNotifications(){
        // Child 0 stays up for the length of the request; onResponse and onFailure both switch it
        // back through showNotifications.
        mNotificationsFlipper.setDisplayedChild(0);
        WSManager.getInstance().getNotifications(PreferencesManager.getVendorId(), this);
    }


    /* ----------------------------------------------API CALLBACK---------------------------------------------------------- */
    @Override
    public void onResponse(Response<NotificationResponse> response, Retrofit retrofit) {
        // A missing response, body or list leaves the current adapter in place, and the view is
        // only chosen again.
        if(response != null){
            NotificationResponse res = response.body();
            if(res != null && res.getNotifications() != null) {
                for (Notification notification : res.getNotifications()) {
                    // Each item is saved through the store first, and the list shown is then
                    // rebuilt from the store. So it holds notifications saved earlier too, not
                    // just the ones in this reply.
                    NotificationsManager.getInstance(this).saveNotification(PreferencesManager.getVendorId(), notification);
                }

                mNotificationsRecycler.setAdapter(new NotificationsAdapter(NotificationsManager.getInstance(this).getNotifications(PreferencesManager.getVendorId())));
            }
        }


        // Runs on every outcome of the reply, so the loading child never stays up once the call
        // returns.
        showNotifications();
    }

    @Override
    public void onFailure(Throwable t) {
        // The stored list is shown again, as it was before the refresh.
        Log.e("TAG", "error loading notifs ="+t.getMessage());
        mNotificationsRecycler.setRefreshing(false);
        showNotifications();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right transition when leaving, the reverse pair of the one
        // ProductsActivity uses to open this screen.
        overridePendingTransition(R.anim.anim_enter_left_right, R.anim.anim_exit_left_right);
    }

    /* ----------------------------------------------RECYCLER LISTENER---------------------------------------------------------- */
    @Override
    public void onRefresh() {
        loadNotifications();
    }

    /* ----------------------------------------------onClick METHOD---------------------------------------------------------- */
    @Override
    public void onClick(View view) {
        // Clearing acts on both the store and the adapter now set, then showNotifications chooses
        // the view again from the adapter's count.
        if(view == mClearBtn){
            NotificationsManager.getInstance(this).removeAllNotifications(PreferencesManager.getVendorId());
            ((NotificationsAdapter)mNotificationsRecycler.getAdapter()).removeAllNotifications();
            showNotifications();
        }
    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }
    /**
     * The action bar's action buttons are hidden in initializeViews; of these callbacks only back
     * does anything here.
     */
    @Override
    public void onClickNotification() {
    }
    @Override
    public void onClickSettings() {
    }
    @Override
    public void onClickLogout() {
    }





    @Override
    public void onItemClick(View view, int position) {
        // The position from the touch listener is passed to the adapter as it is.
        Notification notification = ((NotificationsAdapter) mNotificationsRecycler.getAdapter()).getNotificationAt(position);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Type 2 shows the details field in the dialog; every other type shows the message field.
        if(notification.getType() == 2){
            alert.setMessage(notification.getDetails());
        }else{
            alert.setMessage(notification.getMessage());
        }
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }
}
