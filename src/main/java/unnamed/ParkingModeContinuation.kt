/*
 * Sends the requested parking state to the backend, then stores, renders and confirms the returned
 * state, or shows the failure message in a long toast.
 */
package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.VehicleDashboardActivity

class ParkingModeContinuation(
    private val activity: VehicleDashboardActivity,
    private val armed: Boolean,
) {
    suspend fun invoke() {
        val updates =
            runCatching { activity.backendRepository.setParkingArmed(activity.vehicleId, armed) }
        // This runs before either branch, so loading ends on success and on failure alike.
        activity.setLoading(false)
        if (updates.isSuccess) {
            activity.parkingState = updates.getOrThrow()
            activity.renderParkingStatus()
            Toast.makeText(activity, if (armed) "Parking armed." else "Parking disarmed.", Toast.LENGTH_SHORT).show()
        }
        if (updates.exceptionOrNull() is Throwable) {
            Toast.makeText(activity, updates.exceptionOrNull()?.message ?: "Could not change Parking mode.", Toast.LENGTH_LONG).show()
        }
    }
}
