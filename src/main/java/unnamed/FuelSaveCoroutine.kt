/*
 * Saves a vehicle's fuel calibration and alert thresholds from a coroutine and shows the outcome
 * on screen. FuelSaveCoroutine holds the values taken from the form and forwards them unchanged to
 * saveFuelSettings. That function sends them to the backend; on success it shows the returned
 * settings and hands them to the callback. On failure it shows a toast, then loads the stored
 * settings again so the form matches what the server holds.
 */
package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.FuelActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine FuelActivity.saveSettings launches: saves the given values through saveFuelSettings.
 * The continuation argument is unused; launch supplies the real one.
 */
class FuelSaveCoroutine(
    private val activity: FuelActivity,
    private val callback: FuelCallback,
    private val emptyVolts: Double?,
    private val fullVolts: Double?,
    private val lowAlertEnabled: Boolean,
    private val lowAlertPercent: Int,
    private val dropAlertEnabled: Boolean,
    private val dropAlertPercent: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.saveFuelSettings(emptyVolts, fullVolts, lowAlertEnabled, lowAlertPercent, dropAlertEnabled, dropAlertPercent, callback)
    }
}

private suspend fun FuelActivity.saveFuelSettings(emptyVolts: Double?, fullVolts: Double?, lowAlertEnabled: Boolean, lowAlertPercent: Int, dropAlertEnabled: Boolean, dropAlertPercent: Int, callback: FuelCallback) {
        val result = runCatching {
            backendRepository.updateFuelSettings(
                vehicleId,
                emptyVolts,
                fullVolts,
                lowAlertEnabled,
                lowAlertPercent,
                dropAlertEnabled,
                dropAlertPercent,
            )
        }
        // runCatching also catches CancellationException, so it is rethrown here; otherwise a
        // cancelled save would still show a toast and start a reload.
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        val settings = result.getOrNull()
        // The callback runs only when the server returned settings, never after a failure.
        if (settings != null) {
            FuelActivity.showCalibration(this, settings)
            callback.invoke(settings)
            return
        }
        // An exception with no message, or a null result with no exception, falls back to this
        // generic text.
        val raw = result.exceptionOrNull()?.message ?: "Could not save this fuel setting."
        // Any message containing "not found", in any letter case, is replaced by the server-update
        // hint; other messages are shown as they are.
        val friendly =
            if (raw.contains("not found", ignoreCase = true)) {
                "Fuel monitoring needs the latest server update (api.php) on fleet-server.example."
            } else {
                raw
            }
        Toast.makeText(this, friendly, Toast.LENGTH_LONG).show()
        // A failed save reloads the saved values.
        runCatching { backendRepository.fetchFuelSettings(vehicleId) }
            .getOrNull()
            ?.let { FuelActivity.showCalibration(this, it) }
}
