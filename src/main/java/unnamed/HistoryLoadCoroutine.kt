/*
 * Loads one day's trip history for the dashboard and shows it on both the native map and the web
 * map. It fetches the report, fills the status and stats rows, clears the live and earlier history
 * overlays, and places the new path, markers and stops. Last, it hands the points to
 * loadHistoryRoute for road snapping. HistoryLoadCoroutine is the suspend lambda that fetches
 * today's snapped route. It returns null when the kind is not 2 or the dashboard has since
 * switched vehicles.
 */
package unnamed

import android.view.View

import com.fensavik.vision.ui.VehicleDashboardActivity
import com.fensavik.vision.ui.VehicleDashboardActivity.Companion.pinAnchorY
import com.google.android.gms.maps.model.LatLng

import java.util.ArrayList
import java.util.LinkedHashSet

import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

suspend fun loadHistory(activity: VehicleDashboardActivity, date: String) {
    // Only one of these can be set after the fetch; if the fetch returns null without throwing,
    // neither branch below runs and the status text is left as it was.
    var report: TripReport? = null
    var error: Throwable? = null
    try {
        val repo = activity.backendRepository
        val vid = activity.vehicleId
        // Any failure but cancellation is kept instead of rethrown, so the status row below still
        // gets updated.
        report = repo.fetchVehicleHistory(vid, date, null)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        error = e
    }

    // Runs after both success and failure, but not after cancellation, which is rethrown before
    // this point.
    activity.setHistoryLoading(false)

    if (report != null) {
        val points = report.points
        val stops = report.stops
        // An empty day hides the stats and playback rows and clears both maps, so no earlier day's
        // path stays on screen.
        if (points.isEmpty()) {
            activity.historyStatusText.setText("No location recorded for $date.")
            activity.historyStatsRow.setVisibility(View.GONE)
            activity.historyPlaybackRow.setVisibility(View.GONE)
            if (activity.webMapReady) {
                activity.mapWebView.evaluateJavascript("clearHistoryPath()", null)
            }
            activity.clearHistoryMap()
            activity.resetHistoryPlayback()
        } else {
            activity.historyStatusText.setText("Showing $date (${points.size} points)")
            activity.historyDistanceText.setText("${report.distanceKm} km driven")
            // Null stops count as zero; for example, 3 stops add a separator, a marker character
            // and "3" after the idle time, and 0 stops add nothing.
            val stopCount = stops?.size ?: 0
            val idleStr = VehicleDashboardActivity.formatDuration(report.idleTime)
            val idleSuffix = if (stopCount > 0) " • \uD83D\uDEA9 $stopCount" else ""
            activity.historyIdleText.setText("$idleStr idle$idleSuffix")
            activity.historyStatsRow.setVisibility(View.VISIBLE)
            activity.historyPlaybackRow.setVisibility(View.VISIBLE)
            activity.historyPlayButton.setText("\u25B6")
            activity.resetHistoryPlayback()

            val pathPoints = points.map { LatLng(it.latitude, it.longitude) }
            val iconType = activity.vehicleIconType()
            val iconColor = activity.vehicleIconColor()

            val lineColor = VehicleDashboardActivity.HISTORY_LINE_COLOR
            val format = activity.googleMap
            // Without a native map this whole block is skipped, but the stops and the web map are
            // still updated below.
            if (format != null) {
                activity.stopLiveTracking()
                activity.clearLiveOverlays()
                val moveMarker = activity.liveMarker
                if (moveMarker != null) {
                    moveMarker.setVisible(false)
                }
                val dot = activity.liveDotMarker
                if (dot != null) {
                    dot.setVisible(false)
                }
                // Stops are emptied and redrawn here so old stop markers go away before the real
                // list is set further down.
                activity.historyActive = true
                activity.historyStops = emptyList()
                activity.drawHistoryStops()
                for (elem in activity.extraTraces) {
                    elem.remove()
                }
                activity.extraTraces = ArrayList()
                val kv = activity.activeTrace
                if (kv != null) {
                    kv.remove()
                }
                activity.activeTrace = null
                activity.visitedKeys = LinkedHashSet()
                activity.historyIconType = iconType
                activity.historyIconColor = iconColor
                val ui = activity.historyTraces
                for (elem in ui) {
                    elem.remove()
                }
                activity.historyTraces = ArrayList()
                val holder = activity.historyVehicleMarker
                if (holder != null) {
                    holder.remove()
                }
                activity.historyVehicleMarker = null
                val historyMarker = activity.historyPinMarker
                if (historyMarker != null) {
                    historyMarker.remove()
                }
                activity.historyPinMarker = null
                // pathPoints maps the non-empty points list, so historyPath has at least one
                // element and first() and index 0 are safe here.
                activity.historyPath = ArrayList(pathPoints)
                listOf(activity.historyPath.first())
                activity.historyIndex = 0
                if (activity.historyPath.isNotEmpty()) {
                    // With two or more points the camera fits the whole path with 34 px padding,
                    // and any camera error is ignored so the markers are still added; a single
                    // point gets a fixed zoom of 15 instead.
                    if (activity.historyPath.size > 1) {
                        val boundsBuilder = BoundsBuilder()
                        for (latLng in activity.historyPath) boundsBuilder.include(latLng)
                        try {
                            val upd = boundsUpdate(boundsBuilder.build(), 34)
                            format.moveCamera(upd)
                        } catch (ignored: Throwable) {
                        }
                        // Vehicle marker, centred on its icon at the path's first point.
                        val options = MarkerSpec()
                        options.position(activity.historyPath[0])
                        options.icon = activity.vehicleIcon(iconType, iconColor)
                        options.anchorU = 0.5f
                        options.anchorV = 0.5f
                        options.flat = false
                        activity.historyVehicleMarker = format.addMarker(options)
                        // Pin marker, bottom-anchored via pinAnchorY and hidden until playback
                        // shows it.
                        val options2 = MarkerSpec()
                        options2.position(activity.historyPath[0])
                        options2.icon = activity.pinIcon(34.0f, 40.0f, 0)
                        options2.anchorU = 0.5f
                        options2.anchorV = pinAnchorY(34.0f, 40.0f)
                        options2.flat = true
                        options2.visible = false
                        activity.historyPinMarker = format.addMarker(options2)
                        // The segment list and the trace both start with only the first point
                        // rather than the whole path.
                        activity.pathSegments = mutableListOf(mutableListOf(activity.historyPath[0]))
                        val circOptions = TraceOptions()
                        circOptions.add(activity.historyPath[0])
                        circOptions.color = lineColor
                        circOptions.width = activity.dpToPx(5.0f)
                        val circlesList = listOf(format.addTrace(circOptions))
                        activity.historyTraces = ArrayList(circlesList)
                        activity.historyPlaying = false
                        activity.updatePlaybackUi()
                    } else {
                        val move = zoomUpdate(activity.historyPath[0], 15.0f)
                        format.moveCamera(move)
                        val circOptions = TraceOptions()
                        circOptions.add(activity.historyPath[0])
                        circOptions.color = lineColor
                        circOptions.width = activity.dpToPx(5.0f)
                        val circlesList2 = listOf(format.addTrace(circOptions))
                        activity.historyTraces = ArrayList(circlesList2)
                    }
                }
            }

            // The stops are drawn on the native map only while history mode is active;
            // historyActive is set above only when a native map exists.
            if (stops != null) {
                activity.historyStops = stops
                if (activity.historyActive) {
                    activity.drawHistoryStops()
                }
            }

            if (activity.webMapReady) {
                val coords = points.map {
                    JSONObject().put("lat", it.latitude).put("lng", it.longitude)
                }
                val jsonCoords = JSONArray(coords).toString()
                val vehicle = activity.vehicle
                val pathColor = if (vehicle != null) vehicleStyle(activity, vehicle).pathColor else null
                // JSONObject.quote makes a JavaScript string literal; with no vehicle or colour
                // the literal null is passed instead.
                val pathColorJs = if (pathColor != null) JSONObject.quote(pathColor) else "null"
                activity.mapWebView.evaluateJavascript(
                    "setHistoryPath($jsonCoords,${JSONObject.quote(activity.vehicleIconType())},$pathColorJs)",
                    null
                )
                if (stops != null) {
                    var stopArr = VehicleDashboardActivity.stopsToJson(stops)
                    activity.mapWebView.evaluateJavascript("setHistoryStops($stopArr)", null)
                }
                val outPts = report.points
                // The counter goes up each time a load reaches this point, so every route request
                // gets its own number to carry.
                val curDate = activity.historyGeneration + 1
                activity.historyGeneration = curDate
                val dateSnapshot = curDate
                val scope = activityScope(activity)
                scope.launch { loadHistoryRoute(dateSnapshot, activity, outPts, date) }
            }
        }
    }

    if (error != null) {
        // Falls back to a fixed message when the exception has no message.
        val errMsg = error.message ?: "Could not load history for this date."
        activity.historyStatusText.setText(errMsg)
        activity.historyStatsRow.setVisibility(View.GONE)
        activity.historyPlaybackRow.setVisibility(View.GONE)
    }
}

/**
 * Fetches the road-snapped route for the current vehicle and date; any exception yields null.
 */
suspend fun fetchRouteOrNull(activity: VehicleDashboardActivity, date: String): RouteSnapResult? {
    return try {
        val repo = activity.backendRepository
        val vid = activity.vehicleId
        repo.fetchSnappedRoute(vid, date)
    } catch (e: Throwable) {
        null
    }
}

/**
 * The road-snapped form of the vehicle's route today (kind 2), or null, as a suspend lambda that
 * MultiTaskSuspendLambda runs under a time limit.
 */
class HistoryLoadCoroutine(
    private val activity: VehicleDashboardActivity,
    private val vehicleId: String,
    completion: Continuation2<Any?>?,
    private val kind: Int,
) : CoroutineLambda(2, completion), TwoArgFunction {
    private var label = 0

    /**
     * Each call builds a fresh instance with the same activity, vehicle id and kind, so the label
     * always starts at 0.
     */
    override fun create(completion: Continuation2<Any?>?, value: Any?): Continuation2<Any?> =
        HistoryLoadCoroutine(activity, vehicleId, completion, kind)

    /**
     * p1 is the lambda's value and p2 its continuation; create binds them and the body runs at
     * once.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        return (create(p2 as Continuation2<Any?>?, p1) as HistoryLoadCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    /**
     * On the first run the label is 0; a resume after the fetch suspended finds it at 1 and
     * returns the delivered result unchanged.
     */
    override fun invokeSuspend(result: Any?): Any? {
        ResultHelper.throwOnFailure(result)
        if (label != 0) return result
        label = 1
        // Returns null without fetching when the kind is not 2 or the dashboard now shows another
        // vehicle.
        if (kind != 2 || vehicleId != activity.vehicleId) return null
        // Returns the fetch result directly, or the suspension marker, in which case this object
        // is resumed later with the result.
        return suspend { fetchRouteOrNull(activity, VehicleDashboardActivity.today()) }.startCoroutineUninterceptedOrReturn(this)
    }
}
