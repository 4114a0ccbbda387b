/*
 * Hands data messages straight to the app's messaging service and follows them through the posted
 * notification, the dashboard badge and the inbox screen. Lifecycle moves made with
 * ActivityControllers trigger the badge refresh and the marking of alerts as read. A second test
 * checks that a new messaging token reaches the server, which the test reads back through the
 * server's test-alert checks.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.fensavik.vision.service.EagleVisionMessagingService;
import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.NotificationsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class InboxTest extends AppTestBase {

    /** Hands a data message to the app's messaging service the way FCM delivers one. */
    static void deliver(String... keysAndValues) {
        // The sender string only addresses the builder; the service reads the data pairs.
        RemoteMessage.Builder message = new RemoteMessage.Builder("fcm@example.com");
        // The arguments must alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // Each call creates a fresh service instance and calls onMessageReceived directly, without
        // going through FCM.
        Robolectric.buildService(EagleVisionMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /**
     * A SPEED push lands in the inbox and as a notification on its channel; the vehicle list's badge counts it;
     * the inbox shows it unread, then read; clear all empties it.
     */
    @Test
    public void speedAlertReachesInboxNotificationAndBadge() throws Exception {
        signedInActiveAccount();
        ActivityController<DashboardActivity> list = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = list.get();
        // The badge stays hidden while there are no unread alerts.
        assertEquals(View.GONE, dashboard.notificationsBadge.getVisibility());

        deliver("type", "SPEED", "title", "Speed alert", "body", "Car is at 92 km/h", "vehicleId", "v1");
        // The message posts exactly one notification, on the speed_alerts channel, and tapping it
        // opens DashboardActivity.
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("speed_alerts", posted.get(0).getChannelId());
        assertEquals("Speed alert", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // The badge is updated by work posted to the main looper, so it shows only after idling.
        idleFor(10);
        assertEquals(View.VISIBLE, dashboard.notificationsBadge.getVisibility());
        assertEquals("1", dashboard.notificationsBadge.getText().toString());

        dashboard.notificationsButton.performClick();
        // Robolectric only records the started intent, so the inbox is built from it after the
        // list has been paused and stopped, as a real switch would do.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), open.getComponent().getClassName());
        list.pause().stop();
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class, open).setup();
        NotificationsActivity inbox = screen.get();
        idleFor(10);
        assertTrue(shows(inbox, "Speed alert"));
        assertTrue(shows(inbox, "Car is at 92 km/h"));
        // Row 0 holds the only alert so far, and its dot marks it unread.
        View unreadDot = inbox.recyclerView.getChildAt(0).findViewById(R.id.notificationUnreadDot);
        assertEquals(View.VISIBLE, unreadDot.getVisibility());

        // A second alert arriving while the inbox is open shows at once, newest first.
        deliver("type", "IGNITION", "title", "Ignition on", "body", "Car started");
        idleFor(10);
        assertEquals(2, inbox.recyclerView.getChildCount());
        // The newer IGNITION alert sits above the SPEED alert.
        assertTrue(texts(inbox).indexOf("Ignition on") < texts(inbox).indexOf("Speed alert"));

        // The pause and resume cycle marks the shown alerts read. The older speed alert in row 1
        // then hides its dot with INVISIBLE, not GONE.
        screen.pause().resume();
        idleFor(10);
        assertEquals(View.INVISIBLE, inbox.recyclerView.getChildAt(1).findViewById(R.id.notificationUnreadDot).getVisibility());
        screen.pause();
        // The restarted list refreshes its badge, which is hidden once no unread alert is left.
        list.restart().resume();
        assertEquals("read alerts leave the badge", View.GONE, dashboard.notificationsBadge.getVisibility());
        list.pause().stop();

        screen.resume();
        inbox.clearAllButton.performClick();
        idleFor(10);
        assertEquals(0, inbox.recyclerView.getChildCount());
        assertTrue(shows(inbox, "No alerts yet."));
    }

    /** A new FCM token is sent to the server while signed in, so pushes reach this phone. */
    @Test
    public void newTokenIsRegistered() throws Exception {
        // The test-alert endpoint needs a vehicle, so one is added first.
        String token = signedInActiveAccount();
        String vehicle = addVehicle(token, "Car", null);
        Robolectric.buildService(EagleVisionMessagingService.class).create().get().onNewToken("fcm-token-2");
        waitFor("the token on the server", () -> {
            try {
                // The third check in the test-alert report is expected to pass once the new token
                // is registered.
                return call("POST", "private/vehicles/" + vehicle + "/test-alert", token, new JSONObject())
                        .getJSONArray("checks").getJSONObject(2).getBoolean("ok");
            } catch (Exception e) {
                // The condition lambda cannot throw the checked exceptions that call may raise, so
                // they are rethrown as AssertionError and fail the test at once.
                throw new AssertionError(e);
            }
        });
    }
}
