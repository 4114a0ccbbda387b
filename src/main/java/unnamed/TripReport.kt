package unnamed

/**
 * One day of a vehicle's recorded trip (GET private/vehicles/{id}/history): the track points,
 * the distance driven, the idle minutes and the stops, null when the server sends no stop list.
 * The constructor takes the parser's names.
 */
class TripReport(
    trail: List<HistoryPoint>,
    @JvmField val distanceKm: Double,
    idleMinutes: Int,
    @JvmField val stops: List<StopEntry>?,
) {
    @JvmField val points: List<HistoryPoint> = trail

    /** Minutes spent standing with the engine on. */
    @JvmField val idleTime: Int = idleMinutes
}
