package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.VehicleDashboardActivity

// Loads the dashboard's vehicle from the backend list. `andFinish` decides
// the missing-vehicle behaviour: show a toast and leave the screen, or just
// leave things as they are.
class VehicleLoader(
    private val andFinish: Boolean,
    private val activity: VehicleDashboardActivity
) {
    /**
     * andFinish chooses between toast-and-finish and a silent keep-as-is when the vehicle is
     * missing.
     */
    suspend fun load() {
        if (andFinish) {
            loadOrFinish()
        } else {
            loadOnly()
        }
    }

    // null on backend failure or when the vehicle is not in the list.
    private suspend fun findVehicle(): DeviceRecord? =
        try { activity.backendRepository.fetchVehicles().find { it.id == activity.vehicleId } } catch (e: Throwable) { null }

    private suspend fun loadOrFinish() {
        val vehicle = findVehicle()
        // The loading indicator is hidden before the null check, so it is also cleared when the
        // screen finishes.
        activity.showLoading(false)
        if (vehicle == null) {
            Toast.makeText(activity, "Could not load this vehicle.", Toast.LENGTH_LONG).show()
            activity.finish()
            return
        }

        activity.vehicle = vehicle
        activity.showVehicle(vehicle)
    }

    private suspend fun loadOnly() {
        // On failure the current vehicle and screen are left untouched.
        val vehicle = findVehicle() ?: return

        activity.vehicle = vehicle
        activity.showVehicle(vehicle)
    }
}
