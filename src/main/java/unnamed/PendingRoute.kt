package unnamed

/** Today's plain route for the native map (title and points), redrawn when the road route is unavailable. */
class PendingRoute(
    @JvmField val title: String,
    @JvmField val stops: List<Any?>,
)
