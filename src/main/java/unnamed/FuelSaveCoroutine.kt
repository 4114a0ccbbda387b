package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.FuelActivity

/**
 * On success the saved settings are shown and handed to callback; on failure a toast shows and the
 * stored values are reloaded.
 */
private suspend fun FuelActivity.saveSettings(litres: Double?, pricePerLitre: Double?, useCapacity: Boolean, manualLevelPercent: Int, calibrationEnabled: Boolean, calibrationPercent: Int, callback: FuelCallback) {
        val result = runCatching {
            backendRepository.updateFuelSettings(
                vehicleId,
                litres,
                pricePerLitre,
                useCapacity,
                manualLevelPercent,
                calibrationEnabled,
                calibrationPercent,
            )
        }
        val settings = result.getOrNull()
        if (settings != null) {
            showCalibration(settings)
            callback.onSaved(settings)
            return
        }
        // A failure with no message gets the generic text.
        val raw = result.exceptionOrNull()?.message ?: "Could not save this fuel setting."
        // A "not found" error is taken to mean the server lacks the fuel settings call.
        val friendly =
            if (raw.contains("not found", ignoreCase = true)) {
                "Fuel monitoring needs the latest server update (api.php) on fleet-server.example."
            } else {
                raw
            }
        // If the reload also fails, this toast is the only feedback.
        Toast.makeText(this, friendly, Toast.LENGTH_LONG).show()
        // A failed save reloads the saved values.
        runCatching { backendRepository.fetchFuelSettings(vehicleId) }
            .getOrNull()
            ?.let { showCalibration(it) }
}
