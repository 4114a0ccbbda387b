/*
 * One listener serves both inbox buttons, told apart by kind: any kind other than 0 takes the
 * clearing path, and the return after finish keeps a back tap from also clearing.
 */
package unnamed;

import android.view.View;

import com.fensavik.vision.ui.NotificationsActivity;

/** The inbox's buttons: 0 goes back, 1 clears every stored alert. */
public final class ActivityClickListener implements View.OnClickListener {
    public final NotificationsActivity activity;
    public final int kind;

    public ActivityClickListener(NotificationsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            activity.finish();
            return;
        }
        // Clearing comes before the reload, so the list is rebuilt from the emptied store.
        AlertLocationHelper.INSTANCE.clearAlertItems(activity);
        activity.reloadNotifications();
    }
}
