package unnamed;

/** What a long press on an inbox row does with its NotificationItem. */
public interface NotificationActionHandler extends FuelCallback {
}
