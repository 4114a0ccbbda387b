/*
 * Runs one of four vehicle actions for the add/edit vehicle screen, chosen by action: 0 deletes
 * the vehicle and closes the screen, 1 rebuilds the geofence rows, 2 creates a device auth key and
 * shows it, and any other value unpairs the device. Each backend call is wrapped in runCatching
 * and its result is turned into UI updates or toasts.
 */
package unnamed

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.fensavik.vision.ui.AddEditVehicleActivity
import org.json.JSONObject
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

class VehicleActionContinuation(
    private val activity: AddEditVehicleActivity,
    private val vehicleId: String,
    private val action: Int,
) {
    suspend fun invoke() {
        if (action == 0) {
            val removed: Result<Unit> =
                runCatching {
                    val repository = activity.backendRepository
                    // Deletion is a POST with an empty JSON body; the id passes through urlEncode
                    // before it is placed in the path.
                    repository.request(
                        "private/vehicles/${repository.urlEncode(vehicleId)}/delete",
                        "POST",
                        JSONObject(),
                    )
                    Unit
                }
            // Loading is cleared before the result is examined, on both success and failure.
            activity.setLoading(false)
            if (removed.isSuccess) {
                Toast.makeText(activity, "Vehicle removed.", Toast.LENGTH_SHORT).show()
                // The screen closes only after a successful removal.
                activity.finish()
            }
            if (removed.exceptionOrNull() is Throwable) {
                Toast
                    .makeText(activity, removed.exceptionOrNull()?.message ?: "Could not remove this vehicle.", Toast.LENGTH_LONG)
                    .show()
            }
            return
        }
        if (action == 1) {
            // On failure the existing rows stay as they are and no toast is shown.
            val loaded = runCatching { activity.backendRepository.fetchGeofences(vehicleId) }
            if (loaded.isSuccess) {
                val loadedGeofences = loaded.getOrThrow()
                // Old rows are removed first, so reloading never duplicates entries.
                activity.geofenceListContainer.removeAllViews()
                loadedGeofences.forEach { geofence ->
                    val row = LinearLayout(activity)
                    row.orientation = LinearLayout.HORIZONTAL
                    row.gravity = Gravity.CENTER_VERTICAL
                    row.setPadding(0, 10, 0, 10)
                    val label = TextView(activity)
                    // Example: a radius of 1500 is formatted as "1.50", trimmed to "1.5 km
                    // radius"; 2000 becomes "2.00", then "2." and finally "2 km radius"; 999 stays
                    // "999 m radius". Locale.US guarantees the '.' separator that the trimming
                    // relies on.
                    val distanceText =
                        if (geofence.radiusMeters >= 1000) {
                            "${String.format(Locale.US, "%.2f", geofence.radiusMeters / 1000.0).trimEnd('0').trimEnd('.')} km radius"
                        } else {
                            "${geofence.radiusMeters} m radius"
                        }
                    label.text = "${geofence.name} · $distanceText"
                    label.setTextColor(activity.getColor(2131100434))
                    // Width 0 with weight 1 lets the label take the remaining row width, and -2 is
                    // WRAP_CONTENT for the height.
                    label.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                    val remove = TextView(activity)
                    remove.text = "Remove"
                    remove.setPadding(16, 10, 0, 10)
                    remove.setTextColor(activity.getColor(2131100465))
                    // Each row's Remove listener is given that row's own geofence.
                    remove.setOnClickListener(ActionClickListener(0, activity, geofence))
                    row.addView(label)
                    row.addView(remove)
                    activity.geofenceListContainer.addView(row)
                }
            }
            return
        }
        if (action == 2) {
            val result = runCatching { activity.backendRepository.createDeviceAuthKey(vehicleId) }
            if (result.isSuccess) {
                AddEditVehicleActivity.showDeviceAuthKey(activity, result.getOrThrow())
            }
            val error = result.exceptionOrNull()
            // Cancellation is excluded from the toast; every other error is reported.
            if (error != null && error !is CancellationException) {
                Toast.makeText(activity, error.message ?: "Could not create a device key.", Toast.LENGTH_LONG).show()
            }
            return
        }
        // Any action value other than 0, 1 or 2 lands here and unpairs by passing nulls to
        // pairDevice.
        val unpaired = runCatching {
            activity.backendRepository.pairDevice(vehicleId, null, null)
            Unit
        }
        activity.setLoading(false)
        if (unpaired.isSuccess) {
            // The screen state is updated before the confirmation toast is shown.
            activity.onDeviceUnpaired()
            Toast.makeText(activity, "Device unpaired.", Toast.LENGTH_SHORT).show()
        }
        if (unpaired.exceptionOrNull() is Throwable) {
            Toast
                .makeText(activity, unpaired.exceptionOrNull()?.message ?: "Could not unpair this device.", Toast.LENGTH_LONG)
                .show()
        }
    }
}
