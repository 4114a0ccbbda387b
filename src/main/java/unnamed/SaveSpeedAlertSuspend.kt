/*
 * Saves a device's speed-alert settings and reports the outcome in a toast.
 */
package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.AddEditVehicleActivity

/**
 * On success the settings returned by the server, not the arguments, are applied and worded in the
 * toast. On failure the error is shown and the settings are fetched again so the form reverts to
 * the stored state, or is left as is if that fetch also fails.
 */
internal suspend fun AddEditVehicleActivity.saveSpeedAlertSuspend(deviceId: String, alertEnabled: Boolean, thresholdKmh: Int) {
    runCatching { backendRepository.updateSpeedAlert(deviceId, alertEnabled, thresholdKmh) }.fold(
        onSuccess = { speed ->
            applySpeedSettings(speed)
            val message = if (speed.alertEnabled) {
                "You will be alerted above ${speed.speedLimitKph} km/h."
            } else {
                "Speed alert is off."
            }
            Toast.makeText(this@saveSpeedAlertSuspend, message, Toast.LENGTH_SHORT).show()
        },
        onFailure = { error ->
            Toast.makeText(
                this@saveSpeedAlertSuspend,
                error.message ?: "Could not save the speed alert.",
                Toast.LENGTH_LONG,
            ).show()
            // Restore the settings shown from the server's current state.
            runCatching { backendRepository.fetchSpeedAlert(deviceId) }.getOrNull()?.let(::applySpeedSettings)
        },
    )
}
