package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.AddEditVehicleActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the zone picked in the geofence picker (MultiModeCallback tag 0) and reloads the list.
 * The continuation argument is unused; launch supplies the real one.
 */
class SaveGeofenceJob(
    private val activity: AddEditVehicleActivity,
    private val vehicleId: String,
    private val name: String,
    private val latitude: Double,
    private val longitude: Double,
    private val radiusMeters: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { activity.backendRepository.createGeofence(vehicleId, name, latitude, longitude, radiusMeters) }
            .onSuccess {
                Toast.makeText(activity, "Zone \"$name\" saved.", Toast.LENGTH_SHORT).show()
                activity.loadVehicleDetails()
            }.onFailure {
                Toast.makeText(activity, it.message ?: "Could not save this zone.", Toast.LENGTH_LONG).show()
            }
    }
}
