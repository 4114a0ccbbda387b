/*
 * Follows a PARKING push from the messaging service to the alarm. The service started for the push
 * plays a looping tone and vibrates under one foreground notification. That notification's
 * full-screen intent opens the alarm screen with the vehicle name and a reason text. Stop stops
 * the service, clears the notifications, and releases the player and the vibration when the
 * service is destroyed. View opens the vehicle's screen and also stops the service.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.fensavik.vision.service.ParkingAlarmService;
import com.fensavik.vision.ui.ParkingAlarmActivity;
import com.fensavik.vision.ui.VehicleDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AlarmToneUtils;

public class ParkingAlarmTest extends AppTestBase {

    /**
     * A PARKING push starts the alarm service (looping tone, vibration, full-screen notification); its
     * full-screen intent opens the alarm with the reason; Stop ends both; View opens the vehicle's screen.
     */
    @Test
    public void parkingPushRaisesTheAlarmUntilStopped() throws Exception {
        // ShadowMediaPlayer needs media info registered for a data source before it can play it.
        // This gives the default tone a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, AlarmToneUtils.getDefaultTone(context)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The reason MOVED is what the alarm screen turns into the "moved while Parking mode was
        // armed" text.
        InboxTest.deliver("type", "PARKING", "title", "Parking alarm", "body", "Car moved", "vehicleId", "v7",
                "vehicleName", "Car", "reason", "MOVED");
        Application app = (Application) context;
        // The push only records a start request, so the service is built from that intent with
        // start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ParkingAlarmService.class.getName(), start.getComponent().getClassName());
        ServiceController<ParkingAlarmService> alarm = Robolectric.buildService(ParkingAlarmService.class, start).create().startCommand(0, 1);
        MediaPlayer tone = alarm.get().mediaPlayer;
        Vibrator vibrator = alarm.get().vibrator;
        assertTrue(tone.isPlaying());
        assertTrue(tone.isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());
        Notification shown = shadowOf(alarm.get()).getLastForegroundNotification();
        assertEquals("parking_alarm_v2", shown.getChannelId());
        // The foreground alarm notification is the only one posted.
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size());

        // Sending the full-screen PendingIntent records an activity start, which becomes the alarm
        // screen.
        shown.fullScreenIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        ParkingAlarmActivity screen = Robolectric.buildActivity(ParkingAlarmActivity.class, opened).setup().get();
        assertTrue(shows(screen, "Car"));
        assertTrue(shows(screen, "The vehicle moved while Parking mode was armed."));
        screen.stopButton.performClick();
        // Stop asks for ParkingAlarmService to be stopped.
        assertEquals(ParkingAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // Destroying the service releases the player, setting the field to null, and stops the
        // vibration.
        alarm.destroy();
        assertNull(alarm.get().mediaPlayer);
        assertFalse(shadowOf(vibrator).isVibrating());

        // The same intent is reused for a second alarm screen to test View.
        ParkingAlarmActivity again = Robolectric.buildActivity(ParkingAlarmActivity.class, opened).setup().get();
        again.viewButton.performClick();
        Intent vehicle = shadowOf(app).getNextStartedActivity();
        assertEquals(VehicleDashboardActivity.class.getName(), vehicle.getComponent().getClassName());
        assertEquals("v7", vehicle.getStringExtra("extra_vehicle_id"));
        // View also stops the alarm service.
        assertEquals(ParkingAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
