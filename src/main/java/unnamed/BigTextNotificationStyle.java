/*
 * A plain subclass whose only addition is the public bigText field, read when the style is
 * applied.
 */
package unnamed;

import androidx.core.app.NotificationCompat;

/** NotificationCompat.BigTextStyle; NotificationBuilder.setStyle applies bigText. */
public final class BigTextNotificationStyle extends NotificationCompat.BigTextStyle {
    public CharSequence bigText;
}
