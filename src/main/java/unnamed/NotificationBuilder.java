/*
 * Wraps NotificationCompat.Builder so callers can set public fields and flag bits in any order.
 * Nothing reaches the underlying builder until build() copies each field into its setter and
 * builds, so values set after build() only apply to a later build.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.Builder as the services fill it: fields set one by one, flags by setFlag;
 * build() hands them to the builder's setters.
 */
public final class NotificationBuilder extends NotificationCompat.Builder {
    private static final int FLAG_HIGH_PRIORITY = 128;

    /** Holds the small icon (notification.icon). */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public int priority;
    public String category;
    private int flags;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Notification.FLAG_ONGOING_EVENT (2), FLAG_AUTO_CANCEL (16) or the high-priority flag (128). */
    public void setFlag(int mask, boolean value) {
        // Sets or clears the bits of mask; for example setFlag(16, true) then setFlag(2, true)
        // gives 18, and setFlag(16, false) then leaves 2.
        flags = value ? flags | mask : flags & ~mask;
    }

    @Override
    public NotificationCompat.Builder setStyle(NotificationCompat.Style style) {
        // A big-text style has its stored text pushed through its bigText setter before it is
        // attached.
        if (style instanceof BigTextNotificationStyle) {
            ((BigTextNotificationStyle) style).bigText(((BigTextNotificationStyle) style).bigText);
        }
        return super.setStyle(style);
    }

    @Override
    public Notification build() {
        setSmallIcon(notification.icon);
        setContentTitle(contentTitle);
        setContentText(contentText);
        setContentIntent(contentIntent);
        // The full-screen intent counts as high priority only when bit 128 is set.
        setFullScreenIntent(fullScreenIntent, (flags & FLAG_HIGH_PRIORITY) != 0);
        setPriority(priority);
        setCategory(category);
        setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0);
        setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return super.build();
    }
}
