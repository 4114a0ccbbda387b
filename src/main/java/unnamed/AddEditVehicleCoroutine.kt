package unnamed

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.fensavik.vision.ui.AddEditVehicleActivity
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/**
 * The coroutine the add/edit screen launches for vehicle `vehicleId`: kind 0 loads the vehicle
 * into the form, 1 sends a test alert. The continuation argument is unused.
 */
class AddEditVehicleCoroutine(
    private val activity: AddEditVehicleActivity,
    private val vehicleId: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) activity.loadVehicleInternal(vehicleId) else activity.runTestAlert(vehicleId)
    }
}

/**
 * Links this phone for push alerts before a test alert: hands the messaging token to the server.
 * Returns a note for the top of the report when alerts cannot reach this phone, else null.
 */
suspend fun registerDeviceForAlerts(context: Context): String? {
    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
        return "Notifications are switched off for this app, so alerts cannot show on this phone."
    }
    val token = runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull()
    if (token.isNullOrBlank()) {
        return "This phone could not get a push token, so alerts may not reach it."
    }
    return runCatching { BackendRepository(context).registerPushToken(token, true) }
        .fold(onSuccess = { null }, onFailure = { "This phone could not be linked for alerts: ${it.message ?: "no connection"}." })
}

private suspend fun AddEditVehicleActivity.loadVehicleInternal(vehicleId: String) {
        // A failed fetch and an unknown id both become null, so both close the screen with the
        // same message.
        val device = runCatching { backendRepository.fetchVehicles().find { it.id == vehicleId } }.getOrNull()
        // The busy state is cleared before the null check, so it ends on both the success and the
        // failure path.
        setBusy(false)
        if (device == null) {
            Toast.makeText(this, "Could not load this vehicle.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        selectCategory(ReportCache.forDevice(this, device))
        nicknameInput.setText(device.name)
        registrationInput.setText(device.registrationNumber.orEmpty())
        ignitionAlertsSwitch.isChecked = device.ignitionAlerts

        // A vehicle shared from another account: only the picture can be saved,
        // name and registration are locked and delete and pairing are hidden.
        if (device.shared) {
            isShared = true
            // A missing or blank owner name falls back to "another owner".
            val owner = device.ownerName?.takeIf { it.isNotBlank() } ?: "another owner"
            screenTitle.text = "Shared by $owner"
            nicknameInput.isEnabled = false
            registrationInput.isEnabled = false
            saveVehicleButton.text = "Save picture"
            deleteVehicleButton.visibility = View.GONE
            pairingSection.visibility = View.GONE
        }

        when {
            // A paired device with no stored protocol is shown as "GT06", and a missing device id
            // as an empty string.
            device.isPaired -> showPairedDevice(device.protocol ?: "GT06", device.deviceId.orEmpty())
            else -> showPairingForm()
        }
}

private suspend fun AddEditVehicleActivity.runTestAlert(deviceId: String) {
        // Link this phone for alerts first; the returned note, if any, heads the report.
        val linkNote = registerDeviceForAlerts(this)

        val result = runCatching { backendRepository.sendTestAlert(deviceId) }
        // The button is restored before the result is checked, so it comes back after both success
        // and failure.
        testAlertButton.isEnabled = true
        testAlertButton.text = "Send a test alert"
        val alert = result.getOrNull()
        if (alert == null) {
            val message = result.exceptionOrNull()?.message.orEmpty()
            val friendly = when {
                // A "not found" error is taken to mean the server lacks the test-alert call.
                message.contains("not found", ignoreCase = true) ->
                    "The test alert needs the latest server update (api.php) on fleet-server.example."
                message.isBlank() -> "Could not reach the server."
                else -> message
            }
            Toast.makeText(this, friendly, Toast.LENGTH_LONG).show()
            return
        }

        // Summary first, then one line per server check with its detail.
        val report = StringBuilder()
        if (linkNote != null) {
            report.append(linkNote).append("\n\n")
        }
        report.append(alert.summary).append("\n\n")
        for (check in alert.checks) {
            // A null passed value marks a check that gave no pass or fail verdict.
            val mark = when (check.passed) {
                true -> "✓"
                false -> "✗"
                null -> "•"
            }
            report.append(mark).append(' ').append(check.name).append("\n    ${check.detail}\n\n")
        }
        // Closing advice on the phone settings that can keep alerts from showing.
        report.append(
            "If the server says the alert was sent but nothing shows on this " +
                "phone: in the phone's Settings open Apps > Eagle Vision, allow " +
                "Notifications (including \"Ignition alerts\" and \"Speed alerts\"), " +
                "switch Autostart on and set the battery option to \"No restrictions\". " +
                "Some phones (Xiaomi, Oppo, Vivo, Samsung) stop alerts for apps they " +
                "think are idle."
        )

        // The title follows only alert.sent; the check marks never change it.
        AlertDialog.Builder(this)
            .setTitle(if (alert.sent) "Test alert sent" else "Test alert not sent")
            .setMessage(report.toString())
            .setPositiveButton("OK", null)
            .show()
}
