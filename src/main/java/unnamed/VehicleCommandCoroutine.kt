/*
 * Sends vehicle settings to the backend from lifecycleScope coroutines, ignition alerts from the
 * edit screen and engine cut-off or restore from the vehicle dashboard. Each request runs inside
 * runCatching, and a failure shows its message in a long toast. CutOffDialogListener turns loading
 * on before launching the command, toggleEngineCutoff turns it off when the request returns, then
 * updates payload, refreshes the screen and awaits a refresh.
 */
package unnamed

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.AddEditVehicleActivity
import com.fensavik.vision.ui.VehicleDashboardActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

fun AddEditVehicleActivity.setIgnitionAlerts(
    deviceId: String,
    enabled: Boolean
) = lifecycleScope.launch {
    runCatching {
        backendRepository.request(
            "private/vehicles/${backendRepository.urlEncode(deviceId)}/ignition-alerts",
            "POST",
            JSONObject().put("enabled", enabled)
        )
    }.onFailure {
        // Flips the switch back to its state before this change, since the server did not save it.
        ignitionAlertsSwitch.isChecked = !enabled
        Toast.makeText(this@setIgnitionAlerts, it.message ?: "Could not save this setting.", Toast.LENGTH_LONG).show()
    }
}

private fun VehicleDashboardActivity.toggleEngineCutoff(cutoff: Boolean) = lifecycleScope.launch {
    val result = runCatching {
        if (cutoff) backendRepository.sendVehicleCommand(vehicleId, "engine-cutoff")
        else backendRepository.sendVehicleCommand(vehicleId, "engine-restore")
    }
    // Cleared before checking the result, so loading ends on both success and failure.
    setLoading(false)
    result.onSuccess { queued ->
        payload = payload?.copy(engineCutoffActive = cutoff)
        refreshState()
        val message = when {
            !cutoff -> "Restore queued - sending to the tracker."
            // With status "moving" and speedLimit 5, the toast reads "below 5 km/h".
            queued.status == "moving" -> "Cut-off queued - it is sent once the vehicle is below ${queued.speedLimit} km/h."
            else -> "Cut-off queued - sending to the tracker."
        }
        Toast.makeText(this@toggleEngineCutoff, message, Toast.LENGTH_LONG).show()
        awaitRefresh()
    }.onFailure {
        Toast.makeText(this@toggleEngineCutoff, it.message ?: "Could not send this request.", Toast.LENGTH_LONG).show()
    }
}

/**
 * The engine dialog's confirm button. A running engine (engineCut false) gets a cut-off; a cut
 * engine, or a cut-off still pending, gets a restore, which also cancels the pending cut-off.
 */
class CutOffDialogListener(
    private val activity: VehicleDashboardActivity,
    private val engineCut: Boolean,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.setLoading(true)
        // Inverted: engineCut false sends cutoff true.
        activity.toggleEngineCutoff(!engineCut)
    }
}
