package unnamed

/** The road-snapped route of one day (GET private/vehicles/{id}/route). */
sealed class RouteSnapResult {
    /** Not snapped yet, or the snapping service is down for now: ask again later. */
    object Pending : RouteSnapResult()

    /** No snapped route for this day. */
    object Unavailable : RouteSnapResult()

    class Snapped(@JvmField val road: SnappedRoute) : RouteSnapResult()
}
