package unnamed

/**
 * One stop of a day's trip: where, how long (minutes), from and to ("yyyy-MM-dd HH:mm:ss"),
 * whether it began before the day did (parked overnight) and whether it still goes on.
 */
class StopEntry(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    minutes: Int,
    from: String,
    to: String,
    isFirst: Boolean,
    isOngoing: Boolean,
) {
    @JvmField val duration: Int = minutes

    @JvmField val startTime: String = from

    @JvmField val endTime: String = to

    @JvmField val parkedOvernight: Boolean = isFirst

    @JvmField val ongoing: Boolean = isOngoing
}
