package unnamed;

import android.view.View;

import com.fensavik.vision.ui.LockActivity;

/**
 * One step of the PIN dots' shake, run when the previous step's animation ends. shakeDots moves
 * the dots left and hands over with 2 steps left: right, left again, then back to the middle.
 */
public final class DelayedAction implements Runnable {
    public final LockActivity lock;
    public final int stepsLeft;

    public DelayedAction(LockActivity lock, int stepsLeft) {
        this.lock = lock;
        this.stepsLeft = stepsLeft;
    }

    @Override
    public final void run() {
        View dots = lock.dotsText;
        if (dots == null) {
            return;
        }
        if (stepsLeft > 0) {
            float x = stepsLeft % 2 == 0 ? 18.0f : -12.0f;
            dots.animate().translationX(x).setDuration(60L).withEndAction(new DelayedAction(lock, stepsLeft - 1)).start();
        } else {
            dots.animate().translationX(0.0f).setDuration(40L).start();
        }
    }
}
