/*
 * Sorts NotificationItems by timestamp, newest first.
 */
package unnamed;

import java.util.Comparator;

/** Orders the inbox (kind 0): newest alert first. */
public final class NotificationComparator implements Comparator<Object> {
    public final int kind;

    public NotificationComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Comparing b before a reverses the order: timestamps 200 and 100 put 200 first; anything
        // but a NotificationItem throws ClassCastException.
        return Long.compare(((NotificationItem) b).timestamp, ((NotificationItem) a).timestamp);
    }
}
