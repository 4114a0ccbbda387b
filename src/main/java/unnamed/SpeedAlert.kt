package unnamed

/** A vehicle's speed alarm: the limit in km/h and whether it is on. The constructor takes the parser's names. */
class SpeedAlert(
    limitKmh: Int,
    enabled: Boolean,
) {
    @JvmField val speedLimitKph: Int = limitKmh

    @JvmField val alertEnabled: Boolean = enabled
}
