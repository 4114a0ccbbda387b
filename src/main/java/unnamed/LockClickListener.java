package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.fensavik.vision.ui.LockActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The lock screen's buttons: 0 deletes the last digit, 1 is "Forgot your PIN?" (the Google account
 * check of SuspendBlock case 5), 2 cancels a PIN change, 3 cancels the setup after the old PIN was
 * removed, which leaves the app lock off.
 */
public final class LockClickListener implements View.OnClickListener {
    public final LockActivity lock;
    public final int kind;

    public LockClickListener(LockActivity lock, int kind) {
        this.lock = lock;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        LockActivity lock = this.lock;
        switch (kind) {
            case 0: {
                StringBuilder entry = lock.enteredPin;
                // Not while a check is pending or the keypad is locked out.
                if (!lock.pinCheckPending && lock.lockoutTimer == null && entry.length() > 0) {
                    entry.setLength(entry.length() - 1);
                    lock.updateDots();
                }
                return;
            }
            case 1: {
                if (lock.signInInProgress) {
                    return;
                }
                lock.signInInProgress = true;
                lock.setMessage("Checking your Google account\u2026");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lock), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new SuspendBlock(lock, null, 5));
                return;
            }
            case 2:
                lock.finish();
                return;
            default:
                Toast.makeText(lock, "App lock is off.", 0).show();
                lock.setResult(-1);
                lock.finish();
        }
    }
}
