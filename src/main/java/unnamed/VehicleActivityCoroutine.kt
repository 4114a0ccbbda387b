/*
 * Runs one of two screen jobs as a suspend lambda. One saves a vehicle through the backend
 * repository and updates the edit screen. The other fetches a day's history and the speed alert in
 * parallel, then turns the points into trip summary, driving score, overspeed and stoppage
 * sections. The class only dispatches on kind, and each private function casts activity to the
 * screen it expects, so a mismatched kind throws ClassCastException. Backend errors are caught
 * with runCatching and shown on screen.
 */
package unnamed

import android.view.View
import android.widget.Toast
import com.fensavik.vision.ui.AddEditVehicleActivity
import com.fensavik.vision.ui.ReportsActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The coroutine of the add/edit and reports screens: kind 0 saves the vehicle of the
 * AddEditVehicleActivity (first = nickname, second = registration), any other kind loads the
 * ReportsActivity's report of day `first`. The continuation argument is unused.
 */
class VehicleActivityCoroutine(
    private val activity: Any,
    private val first: String,
    private val second: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Kind 0 selects saving; every other value, including negatives, selects the report path.
        if (kind == 0) {
            saveVehicle(activity as AddEditVehicleActivity, first, second)
        } else {
            loadTripReport(activity as ReportsActivity, scope, first)
        }
    }
}

private suspend fun saveVehicle(
        activity: AddEditVehicleActivity,
        nickname: String,
        registration: String,
    ) {
        // The id is read once before the call. When it is null, addVehicle's result becomes the
        // id; otherwise the existing id is returned, so both branches hand the same kind of value
        // to onSuccess.
        val editingId = activity.vehicleId
        val result = runCatching {
            if (editingId == null) {
                activity.backendRepository.addVehicle(activity.selectedCategory.code, nickname, registration)
            } else {
                activity.backendRepository.updateVehicle(editingId, activity.selectedCategory.code, nickname, registration)
                editingId
            }
        }
        // Busy state is cleared before the outcome is handled, so it is reset after both success
        // and failure.
        activity.setBusy(false)
        result.onSuccess { id ->
            ReportCache.invalidate(activity, id, activity.selectedCategory.code)
            // vehicleId is read again here, so only a first save switches the screen into edit
            // mode; later saves only show the toast.
            if (activity.vehicleId == null) {
                activity.vehicleId = id
                activity.screenTitle.text = "Edit vehicle"
                activity.deleteVehicleButton.visibility = View.VISIBLE
                activity.pairingSection.visibility = View.VISIBLE
                activity.settingsSection.visibility = View.VISIBLE
                activity.loadVehicleDetails()
                activity.showPairingForm()
            }
            Toast.makeText(activity, "Vehicle details saved.", Toast.LENGTH_SHORT).show()
        }.onFailure {
            Toast.makeText(activity, it.message ?: "Could not save this vehicle.", Toast.LENGTH_LONG).show()
        }
    }

private suspend fun loadTripReport(activity: ReportsActivity, scope: CoroutineScope, reportDate: String) {
    // Both requests start together in the given scope. A speed alert failure becomes null, while a
    // history failure is kept so its message can be shown.
    val tripDeferred = scope.async { runCatching { activity.backendRepository.fetchVehicleHistory(activity.vehicleId, reportDate, null) } }
    val limitDeferred = scope.async { runCatching { activity.backendRepository.fetchSpeedAlert(activity.vehicleId) }.getOrNull() }
    val tripResult = tripDeferred.await()
    // 60 km/h is used when the alert fetch fails or gives no limit.
    val speedLimit = limitDeferred.await()?.speedLimitKph ?: 60
    // The progress view is hidden only after both requests have finished.
    activity.progress.visibility = View.GONE

    tripResult.onSuccess { report ->
        if (report.points.isNotEmpty()) {
            val points = report.points
            val distanceKm = report.distanceKm
            val durationMin = report.idleTime.toLong()
            // Each sample is converted from m/s to km/h by the factor 3.6 and rounded before
            // taking the maximum, e.g. 16.7 m/s becomes 60.
            val topSpeed = points.fold(0) { acc, point ->
                maxOf(acc, (point.speedMetersPerSecond * 3.6).roundToInt())
            }
            // Only samples at or above 1.1 m/s are averaged, e.g. 10 and 20 m/s give 36 and 72
            // km/h, so the average is 54.
            val avgSpeed = points.filter { it.speedMetersPerSecond >= 1.1 }.map { point -> point.speedMetersPerSecond * 3.6 }
                .let { moving -> if (moving.isEmpty()) 0 else (moving.sum() / moving.size).roundToInt() }
            val driving = run {
                val dateParser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                var total = 0L
                var prev: HistoryPoint? = null
                var prevMs: Long? = null
                for (point in points) {
                    // An unparseable timestamp yields null and sets prevMs to null, so the pairs
                    // on both sides of that point are skipped.
                    val ms = runCatching { dateParser.parse(point.recordedAt)?.time }.getOrNull()
                    if (prev != null && ms != null && prevMs != null) {
                        val gap = (ms - prevMs) / 1000
                        // Only gaps of 1 s to 3 min between two moving samples count as driving time.
                        if (gap in 1..180 && prev.speedMetersPerSecond >= 1.1 && point.speedMetersPerSecond >= 1.1) {
                            total += gap
                        }
                        prevMs = ms
                    } else {
                        prevMs = ms
                    }
                    prev = point
                }
                // Seconds are summed and then truncated to whole minutes, e.g. 179 s gives 2.
                total / 60
            }
            val firstMoving = points.firstOrNull { it.speedMetersPerSecond >= 1.1 }?.recordedAt
            val summary = TripSummary(distanceKm, driving, durationMin, avgSpeed, topSpeed, firstMoving, points.lastOrNull()?.recordedAt)
            val score = run {
                // Distance is floored at 1 km, so trips shorter than that divide by 1 rather than
                // a smaller number.
                val distKm = maxOf(distanceKm, 1.0)
                val dateParser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                var harsh = 0; var hard = 0; var prev: HistoryPoint? = null; var prevMs: Long? = null
                for (point in points) {
                    val ms = runCatching { dateParser.parse(point.recordedAt)?.time }.getOrNull()
                    if (prev != null && ms != null && prevMs != null) {
                        val gap = (ms - prevMs) / 1000.0
                        // Only gaps of 2 to 30 s are judged. The rate is the change in km/h per
                        // second, e.g. 10 m/s falling to 5 m/s over 2 s gives -18 / 2 = -9, which
                        // is counted in harsh.
                        if (gap in 2.0..30.0) {
                            val delta = (point.speedMetersPerSecond - prev.speedMetersPerSecond) * 3.6
                            val accel = delta / gap
                            if (accel <= -8.0) harsh++ else if (accel >= 6.0) hard++
                        }
                        prevMs = ms
                    } else prevMs = ms
                    prev = point
                }
                val perHundred = ((harsh + hard) / distKm) * 100.0
                // Each event per 100 km costs 2 points, clamped to 0..100, e.g. 3 events over 50
                // km give 6 per hundred, a score of 88 and the label Good.
                val computed = (100.0 - perHundred * 2.0).roundToInt().coerceIn(0, 100)
                val label = when { computed >= 90 -> "Excellent"; computed >= 75 -> "Good"; computed >= 50 -> "Needs improvement"; else -> "Poor" }
                DrivingScore(computed, label, harsh, hard)
            }
            val overspeeding = run {
                val events = mutableListOf<SpeedingEvent>()
                var start: String? = null; var end: String? = null; var peak = 0
                for (point in points) {
                    val kph = (point.speedMetersPerSecond * 3.6).roundToInt()
                    // Consecutive samples strictly above the limit form one event. A sample at or
                    // below the limit closes it with its peak and last speeding timestamp, then
                    // resets peak.
                    if (kph > speedLimit) {
                        if (start == null) start = point.recordedAt
                        peak = maxOf(peak, kph); end = point.recordedAt
                    } else if (start != null) {
                        events.add(SpeedingEvent(peak, start, end ?: start)); start = null; peak = 0
                    }
                }
                // An event still open at the last point is closed here, so speeding at the end of
                // the day is not lost.
                start?.let { events.add(SpeedingEvent(peak, it, end ?: it)) }
                events
            }

            activity.addSection("Trip summary", SummaryRow(1, activity, summary))
            activity.addSection("Driving score", SummaryRow(2, score, activity))
            activity.addSection("Overspeed events  ·  limit $speedLimit km/h", SummaryRow(3, overspeeding, activity))
            activity.addSection("Stoppages", SummaryRow(4, report, activity))
        } else {
            activity.emptyText.text = "No trip recorded for this day."
            activity.emptyText.visibility = View.VISIBLE
        }
    }.onFailure { error ->
        activity.emptyText.text = error.message?.takeIf { it.isNotBlank() } ?: "Could not load this day's report."
        activity.emptyText.visibility = View.VISIBLE
    }
    }
