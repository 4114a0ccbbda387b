package unnamed

/**
 * One vehicle of the account's list (GET private/vehicles): its details, the tracker paired with
 * it and, for a vehicle shared from another account, its owner. The constructor takes the
 * parser's names; readers use the field names.
 */
class DeviceRecord(
    vehicleId: String,
    vehicleMode: String,
    vehicleName: String,
    registrationNumber: String?,
    protocol: String?,
    imei: String?,
    engineBlocked: Boolean,
    ignitionAlertsEnabled: Boolean,
    isShared: Boolean,
    sharedBy: String?,
) {
    @JvmField val id: String = vehicleId

    /** The VehicleTypes code the server stores ("CAR" when it sends none). */
    @JvmField val vehicleType: String = vehicleMode

    @JvmField val name: String = vehicleName

    @JvmField val registrationNumber: String? = registrationNumber

    /** The paired tracker's protocol (e.g. "GT06", "JT808"); null when unpaired. */
    @JvmField val protocol: String? = protocol

    /** The paired tracker's IMEI; null when no tracker is paired. */
    @JvmField val deviceId: String? = imei

    /** An engine cut-off was requested and is still saved on the server. */
    @JvmField val engineCut: Boolean = engineBlocked

    @JvmField val ignitionAlerts: Boolean = ignitionAlertsEnabled

    @JvmField val shared: Boolean = isShared

    @JvmField val ownerName: String? = sharedBy

    /** A tracker is paired when the server holds its IMEI. */
    val isPaired: Boolean
        get() = !deviceId.isNullOrBlank()
}
