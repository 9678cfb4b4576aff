package com.miroza.vendor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.miroza.vendor.managers.PreferencesManager;
import com.miroza.vendor.models.Vendor;
import com.miroza.vendor.stubs.StubServers;
import com.miroza.vendor.ui.views.CustomRecyclerView;
import com.miroza.vendor.utils.AppConstants;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared steps of the tests: the stand-ins, a logged-in vendor and waiting on the main looper. */
public final class TestSupport {
    /** Ports of the stand-ins; -Dstub.ws.port / -Dstub.s3.port move them. */
    static final int WS_PORT = Integer.getInteger("stub.ws.port", 18080);
    static final int S3_PORT = Integer.getInteger("stub.s3.port", 18081);

    private TestSupport() {
    }

    /** Points the app's settings at the stand-ins, starts them and drops the app's cached singletons. */
    public static StubServers startStubs() throws Exception {
        AppConstants.WS_BASE_URL = "http://127.0.0.1:" + WS_PORT + "/";
        AppConstants.S3_ENDPOINT = "http://127.0.0.1:" + S3_PORT;
        resetSingletons();
        return StubServers.start(WS_PORT, S3_PORT);
    }

    /** Each test has a new Application and data folder, so helpers that hold the old ones go. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"db.DBHelper", "managers.NotificationsManager", "managers.WSManager",
                "managers.AmazonS3Manager"}) {
            Field field = Class.forName("com.miroza.vendor." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Stores the vendor as a login would. */
    public static void loginAs(int id, String email, String companyName) {
        PreferencesManager.saveVendorData(new Gson().fromJson(
                "{\"id\":" + id + ",\"email\":\"" + email + "\",\"company_name\":\"" + companyName + "\"}", Vendor.class));
    }

    public static void loginAsAcme() {
        loginAs(1, "vendor@miroza.test", "Acme Trading");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** What the list's SwipeRefreshLayout calls when the user pulls it down. */
    public static void pullToRefresh(CustomRecyclerView recycler) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(recycler.mSwipeRefreshLayout)).onRefresh();
    }

    /** A finger's tap on a list row, through its RecyclerView's touch handling. */
    public static void tapRow(View row) {
        View list = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 5, row.getTop() + 5, 0));
    }
}
