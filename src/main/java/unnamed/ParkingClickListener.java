package unnamed;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.fensavik.vision.service.ParkingAlarmService;
import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.ParkingAlarmActivity;
import com.fensavik.vision.ui.VehicleDashboardActivity;

/**
 * The parking alarm's buttons. Both stop the alarm service (tone and vibration), remove its
 * notification and close the alarm; 1 ("View vehicle") then opens the vehicle's screen, or the
 * vehicle list when the alarm named no vehicle.
 */
public final class ParkingClickListener implements View.OnClickListener {
    public final ParkingAlarmActivity activity;
    public final int kind;

    public ParkingClickListener(ParkingAlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ParkingAlarmActivity activity = this.activity;
        activity.stopService(new Intent(activity, ParkingAlarmService.class));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(activity.getIntent().getIntExtra("extra_notification_id", 5099));
        }
        if (kind == 1) {
            String vehicleId = activity.vehicleId;
            Intent open = vehicleId.trim().isEmpty()
                    ? new Intent(activity, DashboardActivity.class)
                    : new Intent(activity, VehicleDashboardActivity.class)
                            .putExtra("extra_vehicle_id", vehicleId)
                            .putExtra("extra_vehicle_name", activity.vehicleText.getText().toString());
            activity.startActivity(open);
        }
        activity.finish();
    }
}
