/*
 * Handles incoming push messages and token refreshes. For each message with a non-blank body,
 * onMessageReceived appends an alert record to a JSON list in preferences, then picks a
 * notification channel from the "type" field unless notifications are disabled. PARKING messages
 * start ParkingAlarmService instead of posting a notification here. Both showNotification and
 * showParkingAlarm take notification IDs from one static counter, so IDs from the two paths do not
 * collide until the counter wraps. onNewToken passes a refreshed token to the backend in a
 * coroutine, but only when an API token is already stored.
 */
package com.fensavik.vision.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.fensavik.vision.ui.DashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ActivityTaskLambda;
import unnamed.AlertLocationHelper;
import unnamed.AnimationListenerBase;
import unnamed.Api26Helper;
import unnamed.BackendRepository;
import unnamed.BigTextNotificationStyle;
import unnamed.ContextHelper;
import unnamed.DefaultRandom;
import unnamed.EmptyTaskContext;
import unnamed.MessagingCompanion;
import unnamed.NotificationBuilder;
import unnamed.NumberRange;
import com.google.firebase.messaging.RemoteMessage;
import unnamed.RandomSource;
import unnamed.RootJob;
import unnamed.StringUtils;
import unnamed.TaskDispatcher;
import unnamed.TaskDispatchers;
import unnamed.TaskScope;

public final class EagleVisionMessagingService extends FirebaseMessagingService {
    private static final MessagingCompanion Companion = new MessagingCompanion();
    /**
     * Shared notification ID source for both display paths; the values stay within 5100 to 60001
     * (see the wrap check below).
     */
    private static final AtomicInteger counter = new AtomicInteger(5100);

    /**
     * The channel is created before every post; Android keeps an existing channel with the same
     * ID, so repeats do not reset the user's settings for it.
     */
    private final void showNotification(String channelId, String channelName, String title, String body) {
        NotificationManager systemService = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26 && systemService != null) {
            Api26Helper.ensureAvailable();
            systemService.createNotificationChannel(Api26Helper.createChannel(channelId, channelName));
        }
        Intent intent = new Intent(this, DashboardActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every ordinary alert shares one
        // PendingIntent that opens DashboardActivity with no extras.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(this, channelId);
        builder.notification.icon = 2131689472;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        BigTextNotificationStyle style = new BigTextNotificationStyle();
        style.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(style);
        builder.priority = 1;
        // auto-cancel
        builder.setFlag(16, true);
        builder.contentIntent = activity;
        Notification notification = builder.build();
        notification.getClass();
        if (systemService != null) {
            Companion.getClass();
            // getAndIncrement returns the old value, so the wrap takes one step: a call that gets
            // 60001 still uses 60001 and resets the counter, and the next call gets 5100.
            int andIncrement = counter.getAndIncrement();
            if (andIncrement > 60000) {
                counter.set(5100);
            }
            // The counter advances only when a manager is available, so no ID is used up when
            // nothing is posted.
            systemService.notify(andIncrement, notification);
        }
    }

    /**
     * The ID taken here goes to the service as an extra, where it becomes both the foreground
     * notification ID and the PendingIntent request code.
     */
    private final void showParkingAlarm(String title, String body, String vehicleId, String vehicleName, String reason) {
        Companion.getClass();
        int andIncrement = counter.getAndIncrement();
        if (andIncrement > 60000) {
            counter.set(5100);
        }
        Intent intent = new Intent(this, ParkingAlarmService.class)
                .putExtra("extra_vehicle_id", vehicleId)
                .putExtra("extra_vehicle_name", vehicleName)
                .putExtra("extra_reason", reason)
                .putExtra("extra_title", title)
                .putExtra("extra_body", body)
                .putExtra("extra_notification_id", andIncrement);
        intent.getClass();
        // From API 26 a background start must use startForegroundService, which obliges the
        // service to call startForeground quickly; ParkingAlarmService does this in
        // onStartCommand.
        if (Build.VERSION.SDK_INT >= 26) {
            ContextHelper.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any failure, including JSON errors while building the record, ends the method without a
        // notification and goes to the caller unchanged.
        try {
            message.getClass();
            String title = (String) message.getData().get("title");
            if (title == null) {
                title = "Eagle Vision";
            }
            String body = (String) message.getData().get("body");
            if (body == null) {
                body = "";
            }
            // A blank body drops the whole message: it is neither stored nor shown.
            if (StringUtils.isBlank(body)) {
                return;
            }
            AlertLocationHelper helper = AlertLocationHelper.instance;
            Context applicationContext = getApplicationContext();
            String typeName = (String) message.getData().get("type");
            // This empty string also serves later as the default reason for PARKING messages.
            String fallback = "";
            if (typeName == null) {
                typeName = fallback;
            }
            // Locking the shared helper instance serialises this load, append and save, so two
            // concurrent messages cannot each write back a list missing the other's alert.
            synchronized (helper) {
                SharedPreferences alertPreferences = AlertLocationHelper.getAlertPreferences(applicationContext);
                JSONArray items = AlertLocationHelper.loadAlertItems(alertPreferences);
                JSONObject item = new JSONObject();
                long currentTimeMillis = System.currentTimeMillis();
                // The record ID is the receive time in milliseconds, a dash and a random suffix
                // from 1000 to 9999, which lowers the chance of equal IDs for alerts arriving in
                // the same millisecond.
                NumberRange range = new NumberRange(1000, 9999, 1);
                RandomSource random = DefaultRandom.instance;
                int suffix;
                try {
                    suffix = AnimationListenerBase.randomInt(range);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the random draw is rethrown as
                    // NoSuchElementException and then passes through the outer catch.
                    throw new NoSuchElementException(e.getMessage());
                }
                // New alerts are stored unread, with "type" set to the empty string when the
                // message has none.
                items.put(item.put("id", currentTimeMillis + "-" + suffix).put("title", title).put("body", body).put("type", typeName).put("read", false).put("receivedAt", System.currentTimeMillis()));
                // Keep only the newest 200 alerts
                JSONArray trimmed = new JSONArray();
                // The start index skips the oldest entries: with 205 items it is 5, so indices 5
                // to 204 are copied; with 150 items it is 0 and all of them are copied.
                int max = Math.max(0, items.length() - 200);
                int length = items.length();
                while (max < length) {
                    trimmed.put(items.get(max));
                    max++;
                }
                // apply() saves in the background, so the call does not wait for the write to
                // finish.
                alertPreferences.edit().putString("items", trimmed.toString()).apply();
            }
            // Alerts are recorded before this check, so the stored history keeps growing while
            // notifications are turned off; the setting defaults to enabled.
            if (!getApplicationContext().getSharedPreferences("eagle_vision_notification_prefs", 0).getBoolean("notifications_enabled", true)) {
                return;
            }
            // The type is read again because the stored copy replaced null with the empty string;
            // both null and unlisted types end in the general channel below.
            String type = (String) message.getData().get("type");
            if (type != null) {
                switch (type) {
                    case "IGNITION":
                        showNotification("ignition_alerts", "Ignition alerts", title, body);
                        return;
                    case "DEVICE_DISCONNECTED":
                        showNotification("device_alerts", "Device alerts", title, body);
                        return;
                    case "FUEL_DROP":
                        showNotification("fuel_alerts", "Fuel alerts", title, body);
                        return;
                    // FUEL_DROP and FUEL_LOW post to the same "fuel_alerts" channel.
                    case "FUEL_LOW":
                        showNotification("fuel_alerts", "Fuel alerts", title, body);
                        return;
                    case "SPEED":
                        showNotification("speed_alerts", "Speed alerts", title, body);
                        return;
                    // No notification is posted here; the alarm service posts its own foreground
                    // notification, and missing vehicle fields are passed on as empty strings.
                    case "PARKING":
                        String vehicleId = (String) message.getData().get("vehicleId");
                        if (vehicleId == null) {
                            vehicleId = "";
                        }
                        String vehicleName = (String) message.getData().get("vehicleName");
                        if (vehicleName == null) {
                            vehicleName = "";
                        }
                        String reasonExtra = (String) message.getData().get("reason");
                        if (reasonExtra != null) {
                            fallback = reasonExtra;
                        }
                        showParkingAlarm(title, body, vehicleId, vehicleName, fallback);
                        return;
                    case "ENGINE":
                        showNotification("engine_alerts", "Engine cut-off", title, body);
                        return;
                    case "RENEWAL":
                        showNotification("renewal_reminders", "Renewal reminders", title, body);
                        return;
                    case "ADMIN_MESSAGE":
                        showNotification("admin_messages", "Announcements", title, body);
                        return;
                    default:
                        break;
                }
            }
            showNotification("vision_alerts", "Eagle Vision alerts", title, body);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Calling getClass on a null token throws NullPointerException before any work is done.
        token.getClass();
        BackendRepository backendRepository = new BackendRepository(getApplicationContext());
        // Without a stored API token the refreshed token is not sent anywhere from here.
        if (backendRepository.hasApiToken()) {
            TaskDispatcher dispatcher = TaskDispatchers.defaultDispatcher;
            EmptyTaskContext context = EmptyTaskContext.instance;
            // A new scope is built for each call, and a RootJob is added when the context has no
            // entry under jobKey; launch returns at once, so this method does not wait for the
            // upload.
            BuildersKt.launch(new TaskScope(context.get(AlertLocationHelper.jobKey) == null ? context.plus(new RootJob()) : context),
                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityTaskLambda(backendRepository, token, null, 5));
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original throwable leaves as
        // it is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
