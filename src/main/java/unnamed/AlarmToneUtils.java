package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The parking alarm's tone: the app's own raw/parking_alarm_tone by default, or the tone saved in
 * eagle_vision_notification_prefs / parking_alarm_tone_uri, which ParkingAlarmService plays.
 */
public final class AlarmToneUtils {
    private AlarmToneUtils() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("eagle_vision_notification_prefs", 0);
    }

    /** The bundled tone, also what the service plays when nothing is saved. */
    public static Uri getDefaultTone(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/parking_alarm_tone");
    }

    /** "Loud siren": the phone's own alarm sound. */
    public static Uri getSirenTone(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    /** The saved tone, or the default when none (or a blank one) is saved. */
    public static Uri getSelectedTone(Context context) {
        String saved = prefs(context).getString("parking_alarm_tone_uri", null);
        return saved == null || saved.trim().isEmpty() ? getDefaultTone(context) : Uri.parse(saved);
    }

    /** Saves the chosen tone; choosing the default removes the saved value. */
    public static void saveTone(Context context, Uri tone) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (tone == null || tone.equals(getDefaultTone(context))) {
            editor.remove("parking_alarm_tone_uri");
        } else {
            editor.putString("parking_alarm_tone_uri", tone.toString());
        }
        editor.apply();
    }

    /** The name the settings row shows for the selected tone. */
    public static String selectedToneName(Context context) {
        Uri tone = getSelectedTone(context);
        if (tone.equals(getDefaultTone(context))) {
            return "Default";
        }
        if (tone.equals(getSirenTone(context))) {
            return "Loud siren";
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, tone);
            String title = ringtone != null ? ringtone.getTitle(context) : null;
            if (title != null && !title.trim().isEmpty()) {
                return title;
            }
        } catch (RuntimeException ignored) {
            // An unreadable tone keeps the generic name.
        }
        return "Chosen from phone";
    }
}
