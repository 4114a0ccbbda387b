package unnamed;

import com.fensavik.vision.ui.NotificationsActivity;

/** Kind 1: the stored alerts changed while the inbox is shown, so it reloads. */
public final class ItemsChangedCallback implements Refreshable {
    public final NotificationsActivity activity;
    public final int kind;

    public ItemsChangedCallback(NotificationsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        activity.reloadNotifications();
        return kotlin.Unit.INSTANCE;
    }
}
