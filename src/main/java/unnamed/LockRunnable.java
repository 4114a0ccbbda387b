package unnamed;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.fensavik.vision.ui.LockActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PIN check, posted 120 ms after the fourth digit (kind 1). Mode 0 unlocks when the entry
 * matches the stored hash; mode 1 proves the current PIN before a change, removes it and goes on
 * to setup; mode 2 takes the new PIN twice and stores its hash. A wrong PIN shakes the dots, clears
 * the entry and counts towards the lockout. The check flag (pinCheckPending) is dropped at the end.
 */
public final class LockRunnable implements Runnable {
    /** Wrong PINs in a row that lock the keypad, and for how long. */
    public static final int MAX_FAILURES = 5;
    public static final long LOCKOUT_MS = 30000L;

    public final LockActivity lock;
    public final int kind;

    public LockRunnable(LockActivity lock, int kind) {
        this.lock = lock;
        this.kind = kind;
    }

    @Override
    public final void run() {
        LockActivity lock = this.lock;
        String pin = lock.enteredPin.toString();
        SharedPreferences prefs = lock.getApplicationContext().getSharedPreferences("eagle_vision_app_lock", 0);
        try {
            if (lock.mode == 2) {
                choosePin(lock, prefs, pin);
            } else if (hashPin(pin).equals(prefs.getString("hash", null))) {
                prefs.edit().remove("failed_attempts").remove("locked_until").apply();
                if (lock.mode == 1) {
                    // The old PIN is gone once proven: cancelling the setup leaves the lock off.
                    prefs.edit().remove("hash").apply();
                    LockActivity.removeOldPin(lock);
                } else {
                    LockActivity.unlock(lock);
                }
            } else {
                wrongPin(lock, prefs);
            }
        } finally {
            lock.pinCheckPending = false;
        }
    }

    private static void choosePin(LockActivity lock, SharedPreferences prefs, String pin) {
        if (lock.firstPin == null) {
            lock.firstPin = pin;
            lock.clearEntry();
            lock.setMessage("");
        } else if (lock.firstPin.equals(pin)) {
            prefs.edit().putString("hash", hashPin(pin)).remove("failed_attempts").remove("locked_until").apply();
            // The PIN was typed just now, so this visit needs no unlock.
            LockState.lockDue = false;
            Toast.makeText(lock, "App lock is on.", 0).show();
            lock.setResult(-1);
            lock.finish();
        } else {
            lock.firstPin = null;
            lock.shakeDots();
            lock.clearEntry();
            lock.setMessage("The PINs did not match. Choose a PIN again.");
        }
    }

    private static void wrongPin(LockActivity lock, SharedPreferences prefs) {
        lock.shakeDots();
        lock.clearEntry();
        int failures = prefs.getInt("failed_attempts", 0) + 1;
        if (failures >= MAX_FAILURES) {
            prefs.edit().putInt("failed_attempts", 0)
                    .putLong("locked_until", System.currentTimeMillis() + LOCKOUT_MS).apply();
            lock.resumeLockoutTimer();
        } else {
            prefs.edit().putInt("failed_attempts", failures).apply();
            int left = MAX_FAILURES - failures;
            lock.setMessage("Wrong PIN. " + left + (left == 1 ? " try left." : " tries left."));
        }
    }

    /** The stored form of a PIN: SHA-256 of its digits, as lower-case hex. */
    public static String hashPin(String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
