/*
 * Shows a four-digit PIN pad that either unlocks the app or sets up a PIN, depending on an integer
 * mode taken from the saved state or the launching intent. In unlock mode it closes at once when
 * the lock preferences hold no usable hash. Key and button clicks go to listener objects that hold
 * this activity. The methods here keep the typed digits, the dot display, the title and message
 * texts, and a lockout countdown read from a stored lock-until time. The countdown is started on
 * resume and cancelled on pause, and the lockoutTimer field keeps a second one from starting.
 */
package com.fensavik.vision.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fensavik.vision.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import unnamed.BackPressCallback;
import unnamed.ActionClickListener;
import unnamed.BaseActivity;
import unnamed.DelayedAction;
import unnamed.DotsFormatter;
import unnamed.ListUtils;
import unnamed.LockClickListener;
import unnamed.LockState;
import unnamed.LockoutTimer;

public final class LockActivity extends BaseActivity {
    /**
     * Mode for unlocking, and the default when neither the saved state nor the intent gives one.
     */
    public static final int MODE_UNLOCK = 0;

    /**
     * 0 unlocks; 1 and 2 get their own texts in setMessage, and any other value is shown like 0.
     * Saved in onSaveInstanceState so a recreated screen keeps it.
     */
    public int mode;
    /**
     * First PIN typed while choosing; null means the first entry is still expected, and setMessage
     * picks between the choose and confirm texts by it.
     */
    public String firstPin;
    public boolean pinCheckPending;
    public boolean pendingSetup;
    /**
     * Digits typed so far; its length drives the dot display.
     */
    public final StringBuilder enteredPin = new StringBuilder();
    public TextView titleText;
    public TextView messageText;
    public TextView dotsText;
    /**
     * Running countdown or null; while non-null, resumeLockoutTimer does nothing.
     */
    public LockoutTimer lockoutTimer;
    /** True while "Forgot your PIN?" waits for the Google account check (SuspendBlock case 5). */
    public boolean signInInProgress;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the PIN screen out of screenshots and the recents preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_lock);

        // Saved state wins over the intent, so a recreated screen keeps a mode that removeOldPin
        // changed to 2 rather than the intent's original value.
        mode = savedInstanceState != null
                ? savedInstanceState.getInt("lock_mode_state", MODE_UNLOCK)
                : getIntent().getIntExtra("lock_mode", MODE_UNLOCK);

        // With no stored hash, or a blank one, there is nothing to check against, so the screen
        // finishes before any view is bound.
        if (mode == MODE_UNLOCK) {
            SharedPreferences storedLock = getApplicationContext().getSharedPreferences("eagle_vision_app_lock", 0);

            String storedHash = storedLock.getString("hash", null);
            if (storedHash == null || StringsKt.isBlank(storedHash)) {
                finish();
                return;
            }
        }
        // Dereferencing the result makes a view missing from the layout fail here with a
        // NullPointerException.
        View findViewById = findViewById(R.id.lockTitleText);
        findViewById.getClass();
        this.titleText = (TextView) findViewById;

        View findViewById2 = findViewById(R.id.lockMessageText);
        findViewById2.getClass();
        this.messageText = (TextView) findViewById2;

        View findViewById3 = findViewById(R.id.pinDotsText);
        findViewById3.getClass();
        this.dotsText = (TextView) findViewById3;

        int[] keyIds = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
                R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};

        // Key i gets a listener holding keyIds[i]'s TextView, so the order of keyIds decides which
        // digit each key adds.
        for (int i = 0; i < 10; i++) {
            View keyView = findViewById(keyIds[i]);
            TextView textView = (TextView) keyView;
            textView.setOnClickListener(new ActionClickListener(2, this, textView));
        }
        View deleteKey = findViewById(R.id.deleteKeyText);
        deleteKey.setOnClickListener(new LockClickListener(this, 0));
        View useOldButton = findViewById(R.id.useOldPinButton);
        View setupRemovedButton = findViewById(R.id.setupRemovedButton);
        // Exactly one of the two extra buttons is shown: unlock mode offers the use-old-PIN button
        // with listener code 1, and every other mode offers the setup-removed button with code 2.
        if (mode == MODE_UNLOCK) {
            setupRemovedButton.setVisibility(View.GONE);
            useOldButton.setVisibility(View.VISIBLE);
            useOldButton.setOnClickListener(new LockClickListener(this, 1));
        } else {
            useOldButton.setVisibility(View.GONE);
            setupRemovedButton.setVisibility(View.VISIBLE);
            setupRemovedButton.setOnClickListener(new LockClickListener(this, 2));
        }
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
        // An empty message makes setMessage show the mode's default texts.
        setMessage("");
        updateDots();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumeLockoutTimer();
    }

    @Override
    public final void onPause() {
        // Cancelling and nulling the timer here lets onResume start a new one from the stored
        // lock-until time, so time spent paused still counts.
        if (lockoutTimer != null) lockoutTimer.cancel();
        lockoutTimer = null;
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        super.onSaveInstanceState(outState);
        outState.putInt("lock_mode_state", mode);
    }

    /**
     * Joins one formatted entry per index 0 to 3 with two spaces; DotsFormatter receives the typed
     * count. With 2 digits typed it sees n = 2 for each of the four indices.
     */
    public final void updateDots() {
        int n = enteredPin.length();
        TextView textView = dotsText;
        if (textView == null) { Intrinsics.throwUninitializedPropertyAccessException("dotsText"); throw null; }
        Iterable dotIndices = RangesKt.until(0, 4);
        DotsFormatter formatter = new DotsFormatter(n);
        String dots = ListUtils.joinToString(dotIndices, "  ", null, null, formatter, 30);
        textView.setText(dots);
    }

    public final void shakeDots() {
        View view = dotsText;
        if (view == null) { Intrinsics.throwUninitializedPropertyAccessException("dotsText"); throw null; }
        // Moves the dots 18 px left over 40 ms. A DelayedAction holding this activity runs when
        // the move ends.
        view.animate().translationX(-18.0f).setDuration(40L).withEndAction(new DelayedAction(this, 2)).start();
    }

    public final void clearEntry() {
        enteredPin.setLength(0);
        updateDots();
    }

    /**
     * Example: in mode 2 with firstPin null, an empty message gives the choose title and the
     * pick-4-digits text. Once firstPin is set, the same call shows the confirm texts. A non-empty
     * message replaces only the body text, never the title.
     */
    public final void setMessage(String message) {
        int m = mode;
        // Modes other than 1 and 2, including 0, get the unlock title.
        if (m != 1 && m != 2) {
            TextView tv = titleText;
            if (tv == null) { Intrinsics.throwUninitializedPropertyAccessException("titleText"); throw null; }
            tv.setText("Enter your PIN");
            TextView msg = messageText;
            if (msg == null) { Intrinsics.throwUninitializedPropertyAccessException("messageText"); throw null; }
            msg.setText(message.length() == 0 ? "Eagle Vision is locked." : message);
        } else if (m == 1) {
            TextView tv = titleText;
            if (tv == null) { Intrinsics.throwUninitializedPropertyAccessException("titleText"); throw null; }
            tv.setText("Enter your PIN");
            TextView msg = messageText;
            if (msg == null) { Intrinsics.throwUninitializedPropertyAccessException("messageText"); throw null; }
            msg.setText(message.length() == 0 ? "Needed to change the app lock." : message);
        } else {
            TextView titleView = titleText;
            if (titleView == null) { Intrinsics.throwUninitializedPropertyAccessException("titleText"); throw null; }
            titleView.setText(firstPin == null ? "Choose a PIN" : "Confirm your PIN");
            if (message.length() == 0) {
                message = firstPin == null
                        ? "Pick 4 digits. Eagle Vision will ask for it when it is opened."
                        : "Type the same 4 digits again.";
            }
            TextView msg = messageText;
            if (msg == null) { Intrinsics.throwUninitializedPropertyAccessException("messageText"); throw null; }
            msg.setText(message);
        }
    }

    public final void resumeLockoutTimer() {
        if (lockoutTimer != null) return;
        Context appCtx = getApplicationContext();
        SharedPreferences prefs = appCtx.getSharedPreferences("eagle_vision_app_lock", 0);
        long lockedUntil = prefs.getLong("locked_until", 0L);
        long diff = lockedUntil - System.currentTimeMillis();
        // Round the remaining lockout up to whole seconds.
        int secsRemaining = diff > 0 ? (int) ((diff + 999L) / 1000L) : 0;
        if (secsRemaining > 0) {
            // Digits typed before the lockout are dropped.
            clearEntry();
            LockoutTimer timer = new LockoutTimer(this, secsRemaining * 1000L);
            timer.start();
            lockoutTimer = timer;
        }
    }

    /**
     * Switches a live screen to choose-a-PIN mode. It stops any lockout, forgets the first entry
     * and the typed digits, and swaps in the setup-removed button with listener code 3 in place of
     * the one set up in onCreate.
     */
    public static final void removeOldPin(LockActivity lock) {
        LockoutTimer t = lock.lockoutTimer;
        if (t != null) t.cancel();
        lock.lockoutTimer = null;
        lock.mode = 2;
        lock.firstPin = null;
        lock.clearEntry();
        lock.pinCheckPending = false;
        View storedButton = lock.findViewById(R.id.useOldPinButton);
        storedButton.setVisibility(View.GONE);
        View removedButton = lock.findViewById(R.id.setupRemovedButton);
        removedButton.setVisibility(View.VISIBLE);
        removedButton.setOnClickListener(new LockClickListener(lock, 3));
        lock.setMessage("Your old PIN was removed. Choose a new one, or cancel to leave the app lock off.");
    }

    /**
     * Closes the lock screen over the app. The lock is next due when the screen goes off or the
     * app leaves the foreground.
     */
    public static final void unlock(LockActivity lock) {
        // Clears the shared due flag before finishing, with result -1 (RESULT_OK).
        LockState.lockDue = false;
        lock.setResult(-1);
        lock.finish();
    }

    /** Shows why the entry or the account check failed; the typed digits are dropped. */
    public final void showError(String message) {
        // Clearing first means the shake animates the emptied dots.
        clearEntry();
        shakeDots();
        setMessage(message);
    }

}
