package unnamed

/**
 * The reply to an engine command: why the server holds it back (e.g. "moving"; null when sent at
 * once), the speed in km/h below which a held command is sent, and whether it repeated a command
 * already pending. The constructor takes the parser's names.
 */
class VehicleCommandResult(
    holdReason: String?,
    resumeLimitKmh: Int,
    @JvmField val repeat: Boolean,
) {
    @JvmField val status: String? = holdReason

    @JvmField val speedLimit: Int = resumeLimitKmh
}
