package unnamed;

/** One stored alert of the inbox, as saved by the messaging service. */
public final class NotificationItem {
    public final String id;
    public final String title;
    public final String message;
    /** When it arrived, in epoch milliseconds. */
    public final long timestamp;
    public final String type;
    public final boolean read;

    public NotificationItem(String id, String title, String message, long timestamp, String type, boolean read) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
    }
}
