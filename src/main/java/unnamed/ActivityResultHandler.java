package unnamed;

import android.content.Intent;

import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.VehicleDashboardActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

// The dashboard's one-argument callbacks. Kind 0 (on resume) and kind 1 (on create) get the Play
// update info: 0 offers RESTART when an update has been downloaded meanwhile; 1 also starts a
// flexible update when one is available. Kind 2 opens the tapped vehicle (a DeviceRecord).
public final class ActivityResultHandler implements FuelCallback {
    public final DashboardActivity activity;
    public final int kind;

    public ActivityResultHandler(DashboardActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        DashboardActivity activity = this.activity;
        if (this.kind == 2) {
            DeviceRecord vehicle = (DeviceRecord) value;
            activity.startActivity(new Intent(activity, VehicleDashboardActivity.class)
                    .putExtra("extra_vehicle_id", vehicle.id)
                    .putExtra("extra_vehicle_name", vehicle.name));
            return kotlin.Unit.INSTANCE;
        }
        AppUpdateInfo info = (AppUpdateInfo) value;
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateSnackbar();
        } else if (this.kind == 1 && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            AppUpdateManager manager = activity.appUpdateManager;
            manager.registerListener(activity.installStateListener);
            manager.startUpdateFlowForResult(info, activity.updateFlowLauncher,
                    AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE));
        }
        return kotlin.Unit.INSTANCE;
    }
}
