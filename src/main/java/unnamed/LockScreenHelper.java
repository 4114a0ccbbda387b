package unnamed;

import android.app.Activity;

/** The API 27+ calls that show an activity over the phone's lock screen and turn the screen on. */
public final class LockScreenHelper {
    private LockScreenHelper() {
    }

    public static void setShowWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void setTurnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
