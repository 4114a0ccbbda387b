package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fensavik.vision.EagleVisionApplication;
import com.fensavik.vision.ui.LockActivity;
import com.fensavik.vision.ui.ParkingAlarmActivity;

/**
 * Marks the lock as due when the app leaves the foreground (no activity started any more, and not
 * for a rotation), and opens it over the next activity that resumes while it is due. Until the
 * PIN is entered every activity coming to the front brings the lock screen back over it.
 */
public final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final EagleVisionApplication application;
    public int startedCount;

    public AppLifecycleCallbacks(EagleVisionApplication application) {
        this.application = application;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The parking alarm shows over the phone's lock screen; its Stop button stays reachable.
        // Opening the vehicle from it resumes the vehicle screen, which then asks for the PIN.
        if (LockState.lockDue && !(activity instanceof ParkingAlarmActivity)) {
            EagleVisionApplication.launchLockIfNeeded(application, activity);
        }
        // Back from the photo picker: the suppression covered exactly that trip away.
        if (LockState.lockSuppressed && !(activity instanceof LockActivity)) {
            LockState.lockSuppressed = false;
            LockState.lockDue = false;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0 && !activity.isChangingConfigurations()) {
            startedCount = 0;
            LockState.lockDue = true;
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
