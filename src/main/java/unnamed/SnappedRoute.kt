package unnamed

/**
 * A road-snapped route: the encoded polyline (6 decimals), the recorded_at of the last fix it
 * covers, whether snapping is still going on for later fixes, and the indices of the fixes at
 * which the line breaks.
 */
data class SnappedRoute(
    @JvmField val encodedPolyline: String,
    @JvmField val snappedUntil: String,
    @JvmField val incomplete: Boolean,
    @JvmField val snappedIndices: List<Int>,
)
