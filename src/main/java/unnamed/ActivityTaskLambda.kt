package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.fensavik.vision.ui.FuelActivity
import com.fensavik.vision.ui.FuelHistoryActivity
import com.fensavik.vision.ui.GeofencePickerActivity
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One suspend lambda serving several screens, chosen by kind. target is the screen (or the
 * repository) and argument its one string: 5 sends the new push token `argument` (the messaging
 * service), 6 loads the fuel readings of the day `argument` into FuelHistoryActivity, 7 centres
 * the geofence picker on vehicle `argument`, 8 runs the picker's place search for `argument`.
 * The continuation argument is unused; launch supplies the real one.
 */
class ActivityTaskLambda(
    private val target: Any?,
    private val argument: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            5 -> sendPushToken(target as BackendRepository, argument)
            6 -> loadFuelHistory(target as FuelHistoryActivity, argument)
            7 -> centreOnVehicle(target as GeofencePickerActivity, argument)
            8 -> searchPlace(target as GeofencePickerActivity, argument)
        }
    }

    private suspend fun sendPushToken(repository: BackendRepository, token: String) {
        // Runs outside any screen: a failed upload is dropped, the next token refresh or the
        // vehicle list's own registration sends it again.
        runCatching { repository.registerPushToken(token, repository.isPushEnabled()) }
    }

    private suspend fun loadFuelHistory(activity: FuelHistoryActivity, date: String) {
        val result = runCatching { activity.helper.fetchFuelHistory(activity.vehicleId, date) }
        // A newer day was picked while this one loaded: its own load fills the screen.
        if (activity.selectedDate != date) return
        activity.progress.visibility = View.GONE
        val history = result.getOrElse { error ->
            activity.emptyText.text = error.message?.takeIf { it.isNotBlank() } ?: "Could not load the fuel history."
            activity.emptyText.visibility = View.VISIBLE
            return
        }
        if (history.points.isEmpty()) {
            activity.emptyText.text = "No fuel readings for this day."
            activity.emptyText.visibility = View.VISIBLE
            return
        }
        val density = activity.resources.displayMetrics.density
        for (point in history.points) {
            val row = LinearLayout(activity)
            row.orientation = LinearLayout.HORIZONTAL
            val padding = (8 * density).toInt()
            row.setPadding(0, padding, 0, padding)
            val time = TextView(activity)
            // recordedAt is "yyyy-MM-dd HH:mm:ss"; the list shows the time of day.
            val at = point.recordedAt
            time.text = if (at.length >= 16) at.substring(11, 16) else at
            time.textSize = 15f
            time.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            val value = TextView(activity)
            value.text = String.format(Locale.US, "%.0f%%  ·  %sV", point.percent, FuelActivity.formatVolts(point.volts))
            value.textSize = 15f
            row.addView(time)
            row.addView(value)
            activity.listContainer.addView(row)
        }
    }

    private suspend fun centreOnVehicle(activity: GeofencePickerActivity, vehicleId: String) {
        // Without a known position the picker keeps the phone's own fix.
        val location = runCatching { BackendRepository(activity).fetchVehicleLocation(vehicleId) }.getOrNull() ?: return
        activity.centerMap(location.latitude, location.longitude)
    }

    private suspend fun searchPlace(activity: GeofencePickerActivity, query: String) {
        val result = runCatching {
            BackendRepository(activity).searchPlaces(query, activity.centerLatitude, activity.centerLongitude)
        }
        val place = result.getOrNull()?.firstOrNull()
        if (place == null) {
            val message = result.exceptionOrNull()?.message?.takeIf { it.isNotBlank() } ?: "No place found for \"$query\"."
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            return
        }
        activity.hintText.text = "${place.name}: tap the map to place the zone."
        // A search moves the map even after it was centred on a fix.
        if (activity.mapReady) {
            activity.webView.evaluateJavascript("centerOn(${place.latitude},${place.longitude})", null)
        } else {
            activity.centerMap(place.latitude, place.longitude)
        }
    }
}
