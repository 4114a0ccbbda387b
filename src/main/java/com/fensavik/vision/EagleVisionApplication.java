/*
 * Shows the app lock screen over other activities when a lock has been configured and registers
 * app-wide listeners at startup. launchLockIfNeeded opens LockActivity in lock mode 0 only when
 * the given activity is not already LockActivity, the lockSuppressed flag is off, a non-blank hash
 * is stored in the app-lock preferences and the backend repository holds an API token. onCreate
 * registers a SCREEN_OFF broadcast receiver and an activity lifecycle callbacks object.
 */
package com.fensavik.vision;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.fensavik.vision.ui.LockActivity;

import unnamed.AnimationListenerBase;
import unnamed.AppLifecycleCallbacks;
import unnamed.BackendRepository;
import unnamed.LockState;
import unnamed.ScreenOffReceiver;
import unnamed.StringUtils;

public final class EagleVisionApplication extends Application {
    public static final void launchLockIfNeeded(EagleVisionApplication application, Activity activity) {
        if (activity instanceof LockActivity || LockState.lockSuppressed) {
            return;
        }
        String string = activity.getApplicationContext().getSharedPreferences("eagle_vision_app_lock", 0).getString("hash", null);
        // A missing or blank hash means no lock has been set up, so nothing is shown.
        if (string == null || StringUtils.isBlank(string)) {
            return;
        }
        if (!new BackendRepository(activity).hasApiToken()) {
            return;
        }
        // SINGLE_TOP and REORDER_TO_FRONT bring an existing LockActivity forward instead of
        // stacking a second instance.
        Intent intent = new Intent(activity, LockActivity.class)
                .putExtra("lock_mode", 0)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
        // 4: receiver is not exported
        AnimationListenerBase.registerReceiverCompat(this, screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"), 4);
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks(this));
    }
}
