package unnamed;

import android.os.CountDownTimer;

import com.fensavik.vision.ui.LockActivity;

/** Counts down a lockout after too many wrong PINs; the keypad takes digits again when it ends. */
public final class LockoutTimer extends CountDownTimer {
    public final LockActivity lock;

    public LockoutTimer(LockActivity lock, long millis) {
        super(millis, 1000L);
        this.lock = lock;
    }

    @Override
    public final void onTick(long millisLeft) {
        long seconds = (millisLeft + 999L) / 1000L;
        lock.setMessage("Too many wrong PINs. Try again in " + seconds + (seconds == 1 ? " second." : " seconds."));
    }

    @Override
    public final void onFinish() {
        lock.lockoutTimer = null;
        lock.setMessage("");
    }
}
