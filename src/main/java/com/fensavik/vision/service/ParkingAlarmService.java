/*
 * Runs a parking alarm as a foreground service. onStartCommand reads the vehicle and message
 * extras, prepares the parking channel on API 26+, and posts an ongoing full-screen alarm
 * notification that opens ParkingAlarmActivity. It then starts looping alarm audio and repeating
 * vibration. The player and vibrator are kept in fields, which stops a repeated start command from
 * launching a second sound or vibration and lets onDestroy stop and release both.
 */
package com.fensavik.vision.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.fensavik.vision.ui.ParkingAlarmActivity;

import unnamed.Api26Helper;
import unnamed.NotificationBuilder;
import unnamed.StringUtils;

public final class ParkingAlarmService extends Service {
    /**
     * Zero delay, 800 ms buzz, 400 ms pause; with repeat index 0 the buzz and pause cycle until
     * cancelled.
     */
    public static final long[] vibrationPattern = {0, 800, 400};
    /**
     * Set only after playback has started; a non-null value marks the sound as already running.
     */
    public MediaPlayer mediaPlayer;
    public Vibrator vibrator;

    @Override
    public final void onDestroy() {
        // Each cleanup step has its own try, so an error while stopping does not skip release or
        // the vibrator cancel.
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Throwable ignored) {
        }
        try {
            MediaPlayer mediaPlayer2 = this.mediaPlayer;
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
            }
        } catch (Throwable ignored) {
        }
        this.mediaPlayer = null;
        try {
            Vibrator vibrator = this.vibrator;
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Throwable ignored) {
        }
        this.vibrator = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null, and every extra then falls back to a default value.
        String titleExtra = null;
        String vehicleId = intent != null ? intent.getStringExtra("extra_vehicle_id") : null;
        if (vehicleId == null) {
            vehicleId = "";
        }
        String vehicleName = intent != null ? intent.getStringExtra("extra_vehicle_name") : null;
        if (vehicleName == null) {
            vehicleName = "";
        }
        String reason = intent != null ? intent.getStringExtra("extra_reason") : null;
        if (reason == null) {
            reason = "";
        }
        // A blank title counts as missing, so it becomes "Parking alarm".
        if (intent != null && (titleExtra = intent.getStringExtra("extra_title")) != null) {
            if (StringUtils.isBlank(titleExtra)) {
                titleExtra = null;
            }
        }
        String title = titleExtra == null ? "Parking alarm" : titleExtra;
        String body = intent != null ? intent.getStringExtra("extra_body") : null;
        if (body == null) {
            body = "";
        }
        // The fallback 5099 is just below the 5100 where the messaging service's counter starts.
        int notificationId = intent != null ? intent.getIntExtra("extra_notification_id", 5099) : 5099;
        // Sound and vibration are set on the channel before it is created, because Android ignores
        // later app changes to those settings for an existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager systemService = getSystemService(NotificationManager.class);
            Api26Helper.ensureAvailable();
            NotificationChannel channel = Api26Helper.createParkingChannel();
            Api26Helper.configureParkingSound(channel);
            Api26Helper.configureParkingVibration(channel);
            if (systemService != null) {
                systemService.createNotificationChannel(channel);
            }
        }
        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
        Intent alarmIntent = new Intent(this, ParkingAlarmActivity.class)
                .putExtra("extra_vehicle_id", vehicleId)
                .putExtra("extra_vehicle_name", vehicleName)
                .putExtra("extra_reason", reason)
                .putExtra("extra_notification_id", notificationId)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        alarmIntent.getClass();
        // Using the notification ID as the request code gives each alarm its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when an ID is reused.
        PendingIntent activity = PendingIntent.getActivity(this, notificationId, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(this, "parking_alarm_v2");
        builder.notification.icon = 2131689472;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        builder.priority = 2;
        builder.category = "alarm";
        // ongoing
        builder.setFlag(2, true);
        // The full-screen launch and a tap on the notification both open ParkingAlarmActivity with
        // the same vehicle extras.
        builder.fullScreenIntent = activity;
        // high priority full-screen alert
        builder.setFlag(128, true);
        builder.contentIntent = activity;
        Notification notification = builder.build();
        notification.getClass();
        // This runs before the audio setup, because startForeground must follow
        // startForegroundService quickly and the synchronous prepare() below can take time.
        startForeground(notificationId, notification);
        // A repeated start command updates the notification but leaves playback that is already
        // running untouched.
        if (this.mediaPlayer == null) {
            MediaPlayer player = null;
            try {
                String string = getSharedPreferences("eagle_vision_notification_prefs", 0).getString("parking_alarm_tone_uri", null);
                // A non-blank tone URI from preferences is used; otherwise the bundled
                // parking_alarm_tone raw resource.
                Uri uri = (string == null || StringUtils.isBlank(string)) ? Uri.parse("android.resource://" + getPackageName() + "/raw/parking_alarm_tone") : Uri.parse(string);
                uri.getClass();
                player = new MediaPlayer();
                // USAGE_ALARM, CONTENT_TYPE_SONIFICATION
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(4)
                        .setContentType(4)
                        .build());
                player.setDataSource(this, uri);
                player.setLooping(true);
                player.prepare();
                player.start();
                // Assigned only after start succeeds. If any step fails, the player is released,
                // the alarm runs silently and the next start retries.
                this.mediaPlayer = player;
            } catch (Throwable ignored) {
                if (player != null) player.release();
            }
        }
        // If no vibrator is found the field stays null, so the next start command tries again.
        if (this.vibrator == null) {
            if (Build.VERSION.SDK_INT >= 31) {
                VibratorManager systemService2 = getSystemService(VibratorManager.class);
                this.vibrator = systemService2 != null ? systemService2.getDefaultVibrator() : null;
            } else {
                this.vibrator = getSystemService(Vibrator.class);
            }
            long[] pattern = vibrationPattern;
            // API 26+ plays a waveform built from the same pattern; older versions use
            // vibrate(pattern, 0) to repeat from the start.
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    Vibrator vibrator = this.vibrator;
                    if (vibrator != null) {
                        vibrator.vibrate(Api26Helper.createWaveform(pattern));
                    }
                } catch (Throwable ignored) {
                }
            } else {
                try {
                    Vibrator vibrator2 = this.vibrator;
                    if (vibrator2 != null) {
                        // repeat the pattern from index 0
                        vibrator2.vibrate(pattern, 0);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // START_NOT_STICKY
        return 2;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
