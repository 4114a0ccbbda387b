package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

/** The API 26 calls of the services: notification channels and the alarm vibration. */
public final class Api26Helper {
    private Api26Helper() {
    }

    public static void ensureAvailable() {
    }

    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createParkingChannel() {
        return new NotificationChannel("parking_alarm_v2", "Parking alarm", NotificationManager.IMPORTANCE_HIGH);
    }

    /** No channel sound: the service plays the alarm tone itself. */
    public static void configureParkingSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    /** No channel vibration: the service vibrates itself. */
    public static void configureParkingVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static VibrationEffect createWaveform(long[] pattern) {
        return VibrationEffect.createWaveform(pattern, 0);
    }
}
