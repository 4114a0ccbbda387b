package unnamed

/**
 * The engine part of the live status: whether the tracker reports the engine cut, the ignition
 * reading, why a cut-off is held back, the speed (km/h) below which a held cut-off is sent,
 * seconds since the tracker was last seen and the last engine command. The constructor takes the
 * parser's names.
 */
class CutOffState(
    deviceCutOff: Boolean?,
    @JvmField val ignitionOn: Boolean?,
    @JvmField val holdReason: String?,
    resumeLimitKmh: Int,
    @JvmField val lastSeenSeconds: Long?,
    @JvmField val pendingCommand: CutOffCommand?,
) {
    @JvmField val cutOff: Boolean? = deviceCutOff

    @JvmField val holdSpeedKmh: Int = resumeLimitKmh
}
