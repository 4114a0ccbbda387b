package unnamed

import java.util.Locale

/** A route length for the route card: "850 m", "12.4 km". */
fun formatDistance(meters: Int): String =
    if (meters < 1000) "$meters m" else String.format(Locale.US, "%.1f km", meters / 1000.0)

/** A route duration in seconds for the route card: "1 min", "25 min", "1 h 5 min". */
fun formatDuration(seconds: Int): String {
    val minutes = ((seconds + 59) / 60).coerceAtLeast(1)
    return if (minutes < 60) "$minutes min" else if (minutes % 60 == 0) "${minutes / 60} h" else "${minutes / 60} h ${minutes % 60} min"
}
