/*
 * Static shims over two platform APIs. One creates WindowInsets builders and sets system and
 * stable insets on them in place, leaving build to the caller. The other names, or clears, the
 * package allowed to post notifications on this app's behalf.
 */
package unnamed;

import android.app.NotificationManager;
import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static WindowInsets.Builder create() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void enableGmsDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void clearDelegate(NotificationManager notificationManager) {
        // Passing null removes any delegate set by enableGmsDelegate.
        notificationManager.setNotificationDelegate((String) null);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
}
