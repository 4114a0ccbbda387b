package unnamed

/**
 * A driving route from GET private/navigation/route: the encoded polyline and its precision (5 or
 * 6 decimals), length, typical duration, the duration in current traffic when known, and the
 * road it goes "via". The constructor takes the parser's names.
 */
class NavigationRoute(
    @JvmField val polyline: String,
    polylinePrecision: Int,
    @JvmField val distanceMeters: Int,
    @JvmField val durationSeconds: Int,
    trafficSeconds: Int?,
    via: String,
) {
    @JvmField val precision: Int = polylinePrecision

    /** Null when the server has no traffic figure. */
    @JvmField val trafficDurationSeconds: Int? = trafficSeconds

    /** The main road of the route; blank when the server names none. */
    @JvmField val summary: String = via
}
