package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.fensavik.vision.ui.LockActivity;

/**
 * Back on the lock screen: while unlocking (mode 0) the app goes to the background instead of
 * revealing the screen under the lock; a PIN change or setup is simply cancelled.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final LockActivity lock;

    public BackPressCallback(LockActivity lock) {
        super(true);
        this.lock = lock;
    }

    @Override
    public final void handleOnBackPressed() {
        if (lock.mode == LockActivity.MODE_UNLOCK) {
            lock.moveTaskToBack(true);
        } else {
            lock.finish();
        }
    }
}
