/*
 * Tests the settings screen. It covers the rows that start other screens, the alarm tone dialog
 * with its listed tones, preview and phone picker, and the notifications switch as the messaging
 * service sees it. It also covers the two confirmed exits. withText and inDialog find dialog rows
 * by their exact text. confirm() holds the steps both exits share, which end on the sign-in screen
 * with the stored session token gone.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavik.vision.service.EagleVisionMessagingService;
import com.fensavik.vision.ui.LoginActivity;
import com.fensavik.vision.ui.ProfileActivity;
import com.fensavik.vision.ui.SettingsActivity;
import com.fensavik.vision.ui.TermsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import unnamed.AlarmToneUtils;

public class SettingsTest extends AppTestBase {

    /** A view of the tree whose text is exactly the given one. */
    static View withText(View v, String text) {
        // Searches depth first, a view before its children and the children in order, and returns
        // the first exact text match, or null when none matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View inDialog(String text) {
        // Only the most recent alert dialog is searched, so each call must come after the intended
        // dialog has opened.
        return withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
    }

    private SharedPreferences notificationPrefs() {
        // The screen writes the alarm tone URI and the notifications flag to these preferences.
        return context.getSharedPreferences("eagle_vision_notification_prefs", Context.MODE_PRIVATE);
    }

    /** Terms (view only), the web link, Profile, the alarm tone dialog and the notifications switch. */
    @Test
    public void rowsDoTheirJobs() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.termsRow).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        // TermsActivity reads this same view-only extra, which TermsTest passes to get a copy
        // without the accept button.
        assertTrue(terms.getBooleanExtra("extra_view_only", false));
        settings.findViewById(R.id.webLinkRow).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(settings.getString(R.string.web_link_url), web.getDataString());
        settings.findViewById(R.id.profileRow).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The tone dialog: a listed tone is saved and named on the row; a preview plays until the dialog closes.
        TextView toneStatus = settings.findViewById(R.id.alarmToneStatusText);
        assertEquals("Default", toneStatus.getText().toString());
        settings.findViewById(R.id.alarmToneRow).performClick();
        inDialog("Loud siren").performClick();
        // Picking the listed loud siren saves the system's default alarm URI as a string, names it
        // on the row and closes the dialog.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(),
                notificationPrefs().getString("parking_alarm_tone_uri", null));
        assertEquals("Loud siren", toneStatus.getText().toString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Registers a 1000 ms clip with no preparation delay for the default tone's data source,
        // so the shadow media player has something to play as a preview.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, AlarmToneUtils.getDefaultTone(settings)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        settings.findViewById(R.id.alarmToneRow).performClick();
        ((ViewGroup) inDialog("Default").getParent()).getChildAt(1).performClick();
        assertNotNull(settings.previewPlayer);
        inDialog("Default").performClick();
        // Choosing Default removes the saved URI rather than storing one. Closing the dialog sets
        // previewPlayer back to null once the short idle has run queued main-looper work.
        idleFor(10);
        assertNull(notificationPrefs().getString("parking_alarm_tone_uri", null));
        assertNull(settings.previewPlayer);

        // "Choose from phone…" goes through the phone's tone picker; the picked tone is saved.
        settings.findViewById(R.id.alarmToneRow).performClick();
        inDialog("Choose from phone\u2026").performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Only the URI's string form is compared with what gets saved.
        Uri phoneTone = Uri.parse("content://media/internal/audio/media/42");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, phoneTone));
        assertEquals(phoneTone.toString(), notificationPrefs().getString("parking_alarm_tone_uri", null));

        // Notifications off: an alert is still stored, but no notification is posted.
        settings.notificationsSwitch.performClick();
        // The default of true means a false result can only come from a stored value.
        assertFalse(notificationPrefs().getBoolean("notifications_enabled", true));
        // Hands the service a data-only message directly, so the alert store and the notification
        // manager can be checked afterwards.
        Robolectric.buildService(EagleVisionMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("fcm@example.com")
                        .setData(Map.of("type", "SPEED", "title", "Speed alert", "body", "Car is at 92 km/h")).build());
        assertEquals(1, new JSONArray(context.getSharedPreferences("eagle_vision_alerts", 0).getString("items", "[]")).length());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * Taps a row, confirms its dialog, waits for the sign-in screen, and checks that settings
     * finishes with no token left in the session preferences. The one-element array carries the
     * intent out of the polling lambda.
     */
    private Intent confirm(SettingsActivity settings, int row) {
        settings.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor("the sign-in screen", () -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(context.getSharedPreferences("eagle_vision_backend_session", 0).getString("api_token", null));
        return next[0];
    }

    /** Log out resets the push token and clears the session; delete account removes the account on the server. */
    @Test
    public void logOutAndDeleteAccountEndTheSession() throws Exception {
        String token = signedInActiveAccount();
        String vehicle = addVehicle(token, "Car", null);
        // Registers an enabled push token, so the later test-alert checks show whether log out
        // reset it.
        call("POST", "parent/push-token", token, new JSONObject().put("token", "fcm-token-1").put("enabled", true));
        confirm(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.logoutRow);
        JSONArray checks = call("POST", "private/vehicles/" + vehicle + "/test-alert", token, new JSONObject()).getJSONArray("checks");
        assertFalse(checks.getJSONObject(2).getBoolean("ok"));

        // Log out cleared the stored token, so it is written back to let delete account run while
        // signed in.
        context.getSharedPreferences("eagle_vision_backend_session", 0).edit().putString("api_token", token).commit();
        confirm(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.deleteAccountRow);
        // A 401 on the old token shows the account is gone. call reports a failed status as an
        // IllegalStateException whose message starts with the code.
        try {
            call("GET", "me", token, null);
            fail("the account still answers");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("401"));
        }
    }
}
