/*
 * Routes each dashboard button to one action, chosen by the code given at construction. One
 * listener class serves all four buttons, and each button gets its own instance with its own code.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.fensavik.vision.ui.AddEditVehicleActivity;
import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.NotificationsActivity;
import com.fensavik.vision.ui.SettingsActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;

// The dashboard's buttons: 0 RESTART (installs the downloaded update), 1 Add vehicle, 2 Settings,
// 3 the alert inbox.
public final class ClickAction implements View.OnClickListener {
    public final DashboardActivity activity;
    public final int action;

    public ClickAction(DashboardActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivity activity = this.activity;
        // Any code other than 0, 1 or 2 falls to the default, so both 3 and an unknown code open
        // the alert inbox.
        switch (this.action) {
            case 0: {
                AppUpdateManager manager = activity.appUpdateManager;
                // When no update manager is held, a tap on RESTART does nothing instead of
                // throwing.
                if (manager != null) {
                    manager.completeUpdate();
                }
                return;
            }
            case 1:
                activity.startActivity(new Intent(activity, AddEditVehicleActivity.class));
                return;
            case 2:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            default:
                activity.startActivity(new Intent(activity, NotificationsActivity.class));
        }
    }
}
