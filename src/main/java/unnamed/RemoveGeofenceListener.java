/*
 * Handles the confirming button of the remove-zone dialog by starting the case-0
 * MultiTaskSuspendLambda, built from the activity, vehicle id and geofence, in the activity's
 * coroutine scope.
 */
package unnamed;

import android.content.DialogInterface;

import com.fensavik.vision.ui.AddEditVehicleActivity;

/** "Remove" of the geofence confirmation: deletes the zone, then the list reloads (MultiTaskSuspendLambda case 0). */
public final class RemoveGeofenceListener implements DialogInterface.OnClickListener {
    public final AddEditVehicleActivity activity;
    public final String vehicleId;
    public final Geofence geofence;

    public RemoveGeofenceListener(AddEditVehicleActivity activity, String vehicleId, Geofence geofence) {
        this.activity = activity;
        this.vehicleId = vehicleId;
        this.geofence = geofence;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The lifecycle scope ties the removal to the activity, so it is cancelled if the activity
        // is destroyed; the button index is not checked.
        ListUtils.launch(ScopeProvider.scopeOf(activity), null,
                new MultiTaskSuspendLambda(activity, vehicleId, geofence, null, 0), 3);
    }
}
