/*
 * Tests the vehicle dashboard under Robolectric against the shared test server. The list shows
 * each vehicle of the account and reloads on a pull-down, and a tapped row opens that vehicle's
 * screen. Push messages raise the unread badge, an FCM token already held on the phone reaches the
 * server, and a downloaded flexible Play update offers a restart. Each test signs in an active
 * account through the base helpers, builds the activity, then polls with waitFor until the
 * asynchronous result shows.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensavik.vision.service.EagleVisionMessagingService;
import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.VehicleDashboardActivity;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppUpdateStandIn;

public class DashboardTest extends AppTestBase {

    /**
     * Counts adapter items rather than laid-out children, so it covers the whole loaded list.
     */
    private static int rows(DashboardActivity dashboard) {
        return ((RecyclerView) dashboard.findViewById(R.id.vehiclesRecyclerView)).getAdapter().getItemCount();
    }

    /** A finger pulls the list down and lets go. */
    private static void pullDown(View view) {
        // All events share down time t; each move's event time is offset by its y, in ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves run from y = 60 to 960 in steps of 50, a long drag down before the finger lifts at
        // 1000.
        for (int y = 60; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
    }

    @Test
    public void approvedAccountSeesItsVehiclesRefreshesAndOpensOne() throws Exception {
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", "358000000000001");
        addVehicle(token, "Van", null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("two vehicles", () -> rows(dashboard) == 2 && shows(dashboard, "Van"));
        assertTrue(shows(dashboard, "Blue Car") && shows(dashboard, "Van"));
        // The paired car shows its device id and the unpaired van the not-paired line.
        assertTrue(shows(dashboard, "GPS device paired (358000000000001)"));
        assertTrue(shows(dashboard, "No GPS device paired yet"));
        assertTrue(shows(dashboard, "Last updated"));

        // Added only on the server, the truck appears in the list only after a refresh.
        addVehicle(token, "Truck", null);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeRefresh);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when the spinner's view animation ends, which Robolectric never runs
        // (robolectric#5375): call the listener the dashboard gave it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, hence the accessible flag.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waiting also for the spinner to stop shows that the listener's reload ends the refresh
        // itself.
        waitFor("the refreshed list", () -> rows(dashboard) == 3 && !swipe.isRefreshing());

        RecyclerView list = dashboard.findViewById(R.id.vehiclesRecyclerView);
        // Clicks each laid-out row whose name contains Blue Car.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.vehicleName)).getText().toString().contains("Blue Car")) {
                list.getChildAt(i).performClick();
            }
        }
        Intent open = LoginTest.started(VehicleDashboardActivity.class);
        assertNotNull(open);
        // The vehicle screen gets the car's id under extra_vehicle_id.
        assertEquals(car, open.getStringExtra("extra_vehicle_id"));
    }

    @Test
    public void unreadBadgeCountsAlertsArrivingWhileTheListShows() throws Exception {
        signedInActiveAccount();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView badge = dashboard.findViewById(R.id.notificationsBadge);
        // With no unread alerts the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        EagleVisionMessagingService service = Robolectric.setupService(EagleVisionMessagingService.class);
        // Two IGNITION messages handed straight to the messaging service as FCM would deliver
        // them, each adding one unread alert.
        for (String body : new String[] {"Blue Car: ignition on", "Blue Car: ignition off"}) {
            Bundle data = new Bundle();
            data.putString("title", "Ignition");
            data.putString("body", body);
            data.putString("type", "IGNITION");
            service.onMessageReceived(new RemoteMessage(data));
        }
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // The button's content description spells out the count for screen readers.
        assertEquals("Notifications, 2 unread", dashboard.findViewById(R.id.notificationsButton).getContentDescription());
    }

    @Test
    public void pushTokenIsRegisteredWithTheServer() throws Exception {
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", null);
        // The token FCM issued this phone earlier, where firebase-messaging keeps it, with the store's no-backup
        // marker (without it the store takes itself for restored from a backup and clears).
        new java.io.File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject()
                        .put("token", "fcm-token-1").put("appVersion", String.valueOf(versionCode))
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Polls the test alert until its third check, the registered phone, passes; the lambda
        // cannot throw checked exceptions, so failures become AssertionError.
        waitFor("the push token on the server", () -> {
            try {
                return call("POST", "private/vehicles/" + car + "/test-alert", token, new JSONObject())
                        .getJSONArray("checks").getJSONObject(2).getBoolean("ok");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void downloadedFlexibleUpdateOffersRestart() throws Exception {
        signedInActiveAccount();
        FakeAppUpdateManager play = AppUpdateStandIn.create(context);
        // Offers version code 2 as a flexible update; the dashboard asks on launch, which the fake
        // shows as its confirmation dialog.
        play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("the update flow", play::isConfirmationDialogVisible);

        // The fake steps through acceptance, download start and completion, so the dashboard's
        // listener sees the download finish.
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();
        waitFor("the RESTART snackbar", () -> shows(dashboard, "An update has been downloaded."));
        // The snackbar is attached to the window's decor view, where its action is found by the
        // material library's id.
        View restart = dashboard.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("RESTART", ((TextView) restart).getText().toString());
        restart.performClick();
        // RESTART completes the update, which the fake shows as its install splash screen.
        assertTrue(play.isInstallSplashScreenVisible());
    }
}
