package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fensavik.vision.ui.LockActivity;
import com.fensavik.vision.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LockRunnable;

public class LockTest extends AppTestBase {

    /** Taps the digits on the keypad and lets the check run (it is posted 120 ms after the fourth digit). */
    private static void type(LockActivity lock, String digits) {
        for (char c : digits.toCharArray()) lock.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        idleFor(130);
    }

    private static String message(LockActivity lock) {
        return lock.messageText.getText().toString();
    }

    private SharedPreferences lockPrefs() {
        return context.getSharedPreferences("eagle_vision_app_lock", 0);
    }

    /** The lock screen the app opens over an activity that resumes, if it opens one (mode 0). */
    private static Intent lockAskedOver(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        if (next == null) return null;
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("lock_mode", -1));
        return next;
    }

    /**
     * A PIN chosen from Settings is asked for when the app comes back after the screen went off and after it
     * left the foreground; a wrong PIN shakes the dots, the right one unlocks.
     */
    @Test
    public void pinSetFromSettingsIsAskedForOnReturn() throws Exception {
        signedInActiveAccount();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        settings.findViewById(R.id.appLockRow).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).clearNextStartedActivities();
        ActivityController<LockActivity> setup = Robolectric.buildActivity(LockActivity.class, choose).setup();
        type(setup.get(), "2468");
        assertEquals("Confirm your PIN", setup.get().titleText.getText().toString());
        type(setup.get(), "2468");
        assertTrue(setup.get().isFinishing());
        shadowOf(settings).receiveResult(choose, Activity.RESULT_OK, null);
        assertTrue(settings.appLockStatusText.getText().toString().startsWith("On."));
        setup.pause().stop().destroy();

        screen.pause().resume();
        assertNull("no lock right after choosing the PIN", lockAskedOver(settings));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(10);
        screen.pause().resume();
        ActivityController<LockActivity> unlock = Robolectric.buildActivity(LockActivity.class, lockAskedOver(settings)).setup();
        LockActivity lock = unlock.get();

        // 1, 9, delete, 3, 5, 7: the wrong PIN 1357.
        for (String key : new String[] {"1", "9", null, "3", "5", "7"}) {
            if (key == null) lock.findViewById(R.id.deleteKeyText).performClick();
            else lock.getWindow().getDecorView().findViewWithTag(key).performClick();
        }
        // Task by task, so that every frame of the shake is seen.
        float left = 0, right = 0;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 300 && main.getNextScheduledTaskTime().toMillis() > 0; task++) {
            main.runOneTask();
            left = Math.min(left, lock.dotsText.getTranslationX());
            right = Math.max(right, lock.dotsText.getTranslationX());
        }
        assertTrue("the dots shake", left < 0 && right > 0);
        assertEquals(0f, lock.dotsText.getTranslationX(), 0f);
        assertEquals("Wrong PIN. 4 tries left.", message(lock));
        assertEquals(0, lock.enteredPin.length());
        type(lock, "2468");
        assertTrue(lock.isFinishing());
        unlock.pause().stop().destroy();
        screen.pause().resume();
        assertNull(lockAskedOver(settings));

        screen.pause().stop();
        screen.restart().resume();
        assertTrue("asked again after the app left the foreground", lockAskedOver(settings) != null);
    }

    /** Changing the PIN from Settings asks for the current one first, then takes the new one twice. */
    @Test
    public void pinChangeAsksForTheCurrentPinFirst() {
        lockPrefs().edit().putString("hash", LockRunnable.hashPin("2468")).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.appLockRow).performClick();
        Intent change = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(1, change.getIntExtra("lock_mode", -1));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, change).setup().get();
        type(lock, "1111");
        assertEquals("Wrong PIN. 4 tries left.", message(lock));
        type(lock, "2468");
        assertEquals("Choose a PIN", lock.titleText.getText().toString());
        type(lock, "1357");
        type(lock, "1357");
        assertTrue(lock.isFinishing());
        assertEquals(LockRunnable.hashPin("1357"), lockPrefs().getString("hash", null));
    }

    /**
     * Five wrong PINs in a row lock the keypad for 30 s with a countdown, also on a new lock screen; afterwards
     * the right PIN unlocks and the count starts again.
     */
    @Test
    public void fiveWrongPinsLockTheKeypad() {
        lockPrefs().edit().putString("hash", LockRunnable.hashPin("2468")).commit();
        Intent ask = new Intent(context, LockActivity.class).putExtra("lock_mode", 0);
        ActivityController<LockActivity> first = Robolectric.buildActivity(LockActivity.class, ask).setup();
        LockActivity lock = first.get();
        for (int i = 1; i <= 4; i++) type(lock, "1111");
        assertEquals("Wrong PIN. 1 try left.", message(lock));
        type(lock, "1111");
        idleFor(10);
        assertEquals("Too many wrong PINs. Try again in 30 seconds.", message(lock));
        type(lock, "2468");
        assertFalse("digits are ignored during the lockout", lock.isFinishing());
        assertEquals(0, lock.enteredPin.length());
        idleFor(10_000);
        assertEquals("Too many wrong PINs. Try again in 20 seconds.", message(lock));

        first.pause().stop().destroy();
        LockActivity again = Robolectric.buildActivity(LockActivity.class, ask).setup().get();
        idleFor(10);
        // The stored deadline is wall-clock time, which the test's idling does not move: the new screen counts
        // down what is left of it.
        assertTrue(message(again), message(again).startsWith("Too many wrong PINs. Try again in "));
        idleFor(31_000);
        assertEquals("Eagle Vision is locked.", message(again));
        type(again, "2468");
        assertTrue(again.isFinishing());
        assertEquals(0, lockPrefs().getInt("failed_attempts", 0));
    }

    /** "Forgot your PIN?" clears the PIN only for the Google account signed in to the app. */
    @Test
    public void forgotPinNeedsTheSameGoogleAccount() throws Exception {
        signedInActiveAccount();
        lockPrefs().edit().putString("hash", LockRunnable.hashPin("2468")).commit();
        Intent ask = new Intent(context, LockActivity.class).putExtra("lock_mode", 0);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, ask).setup().get();
        System.setProperty("standin.google.email", "someone.else@example.com");
        lock.findViewById(R.id.useOldPinButton).performClick();
        waitFor("the account check", () -> !lock.signInInProgress);
        assertTrue(message(lock), message(lock).startsWith("That is not the Google account"));
        assertFalse(lock.isFinishing());
        assertTrue(lockPrefs().contains("hash"));

        System.setProperty("standin.google.email", EMAIL);
        lock.findViewById(R.id.useOldPinButton).performClick();
        waitFor("the unlock", lock::isFinishing);
        assertFalse(lockPrefs().contains("hash"));
    }
}
