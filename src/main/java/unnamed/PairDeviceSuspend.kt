/*
 * Pairs a device with a vehicle from the add/edit screen. On success it first shows the chosen
 * protocol and IMEI, then re-fetches vehicles and, if that vehicle reports paired, shows its
 * stored protocol and device id instead.
 */
package unnamed

import android.widget.Toast
import com.fensavik.vision.ui.AddEditVehicleActivity

internal suspend fun AddEditVehicleActivity.pairDeviceSuspend(vehicleId: String, imei: String) {
    val result = runCatching { backendRepository.pairDevice(vehicleId, selectedProtocol, imei) }
    // Cleared before branching so the loading state ends on both success and failure.
    setLoading(false)
    result.onFailure { error ->
        Toast.makeText(this@pairDeviceSuspend, error.message ?: "Could not pair this device.", Toast.LENGTH_LONG).show()
        return
    }
    showPairedDevice(selectedProtocol, imei)
    Toast.makeText(this@pairDeviceSuspend, "Device paired.", Toast.LENGTH_SHORT).show()
    // Refresh the device list and show the paired device's stored details if available.
    val refreshedDevice = runCatching {
        backendRepository.fetchVehicles().firstOrNull { it.id == vehicleId }
    }.getOrNull()
    if (refreshedDevice != null && refreshedDevice.isPaired) {
        showPairedDevice(refreshedDevice.protocol ?: selectedProtocol, refreshedDevice.deviceId ?: "")
    }
}
