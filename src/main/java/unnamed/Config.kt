package unnamed

/** The route shown on the vehicle screen: its destination place, or null for a route to the vehicle. */
class Config(
    @JvmField val destination: Place?,
)
