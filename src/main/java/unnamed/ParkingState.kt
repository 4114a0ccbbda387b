package unnamed

/** The parking alarm: armed or not, when it was armed, and when and why it last went off. */
class ParkingState(
    @JvmField val armed: Boolean,
    @JvmField val armedAt: String?,
    @JvmField val triggeredAt: String?,
    @JvmField val triggeredReason: String?,
)
