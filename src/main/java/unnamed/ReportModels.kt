package unnamed

/**
 * The day's trip summary of the Reports screen: distance (km), driving and idle time (minutes),
 * average and top speed (km/h), and the first moving and last sample times, if any.
 */
class TripSummary(
    @JvmField val distance: Double,
    @JvmField val drivingTime: Long,
    @JvmField val idleTime: Long,
    @JvmField val averageSpeed: Int,
    @JvmField val topSpeed: Int,
    @JvmField val startTime: String?,
    @JvmField val endTime: String?,
)

/** The day's driving score (0-100), its rating and the harsh braking and acceleration counts. */
class DrivingScore(
    @JvmField val score: Int,
    @JvmField val label: String,
    @JvmField val harshBraking: Int,
    @JvmField val harshAcceleration: Int,
)

/** One run of samples above the speed limit: its top speed (shown as "up to N km/h"), start and end. */
class SpeedingEvent(
    peakKph: Int,
    @JvmField val start: String,
    @JvmField val end: String,
) {
    @JvmField val limit: Int = peakKph
}
