package unnamed;

import com.fensavik.vision.ui.DashboardActivity;

// Kind 0: the alert inbox changed while the dashboard is shown, so its unread badge is recounted.
public final class AlertsChangeCallback implements Refreshable {
    public final DashboardActivity activity;
    public final int kind;

    public AlertsChangeCallback(DashboardActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        this.activity.updateNotificationBadge();
        return kotlin.Unit.INSTANCE;
    }
}
