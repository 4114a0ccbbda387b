package unnamed

import com.fensavik.vision.ui.VehicleDashboardActivity
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashSet

// Fetches the road-snapped history route (retrying while it is still
// incomplete), hands it to the map web view and draws it on the Google map:
// the growing line, the grey route behind it, the dotted raw tail and the
// start markers.
class HistoryRoadUpdater(
    private val generation: Int,
    private val activity: VehicleDashboardActivity,
    private val dayPoints: List<HistoryPoint>,
    private val date: String
) {
    /**
     * Each attempt waits at most 25 s for the request. It retries 1 s apart while the route is
     * pending or incomplete, for at most 15 attempts.
     */
    suspend fun run() {
        var road: SnappedRoute? = null
        var attempts = 0
        while (true) {
            val status = withTimeoutOrNull(25000L) { fetchRouteOrNull(activity, date) }
            // This check comes after the suspending request. A newer history generation or leaving
            // history mode or snap-to-roads drops this run without drawing.
            if (generation != activity.historyGeneration || !activity.historyMode || !activity.snapToRoads) return
            val retry = when (status) {
                // A timeout (null) or an unavailable route stops retrying. Any road from an
                // earlier successful attempt is still kept.
                null, RouteSnapResult.Unavailable -> false
                RouteSnapResult.Pending -> true
                is RouteSnapResult.Snapped -> {
                    road = status.road
                    // An incomplete road is stored and then retried. After 15 attempts the last
                    // incomplete road is drawn.
                    status.road.incomplete
                }
            }
            attempts++
            if (!retry || attempts >= 15) break
            delay(1000L)
            if (generation != activity.historyGeneration || !activity.historyMode) return
        }
        // Nothing is drawn unless at least one attempt succeeded.
        val result = road ?: return
        val encodedPolyline = result.encodedPolyline
        val snappedIndices = result.snappedIndices

        // Hand the route, the raw fixes it covers and the snapped indices to
        // the map web view.
        val fixesJson = VehicleDashboardActivity.rawFixesJson(result.snappedUntil, dayPoints)
        // The polyline is quoted as a JavaScript string literal and the indices become a
        // JavaScript array, e.g. [0,4,9].
        activity.mapWebView.evaluateJavascript(
            "setHistoryRoad(${JSONObject.quote(encodedPolyline)}, $fixesJson, ${snappedIndices.joinToString(",", "[", "]")})",
            MapScriptCallback(generation, activity)
        )

        if (generation != activity.historyGeneration || !activity.historyMode) return
        val snappedPolylineChunks = VehicleDashboardActivity.rawPointsAfter(result.snappedUntil, dayPoints)
        val historyColor = VehicleDashboardActivity.HISTORY_LINE_COLOR
        val lm = activity.googleMap ?: return
        // The route uses 1e6 precision, so it is decoded at six decimal places. Fewer than 2
        // points cannot form a line.
        val decodedPath = VehicleDashboardActivity.decodePolyline(encodedPolyline, 1e6)
        if (decodedPath.size < 2) return

        // Break the line at every snapped index (scaled to the decoded path),
        // so each drawn segment runs from one snapped fix to the next.
        val breakIndices = VehicleDashboardActivity.breakIndicesInside(decodedPath.size, snappedIndices).toSet()
        val lineChunks = ArrayList<MutableList<LatLng>>()
        var current = ArrayList<LatLng>()
        for ((i, p) in decodedPath.withIndex()) {
            // The guard stops an empty first chunk when index 0 is a break. A break point starts
            // the next chunk and is not repeated at the end of the previous one.
            if (i in breakIndices && current.isNotEmpty()) {
                lineChunks.add(current)
                current = ArrayList()
            }
            current.add(p)
        }
        if (current.isNotEmpty()) lineChunks.add(current)
        // This runs before the history path, breaks and markers below are replaced.
        activity.stopHistoryAnimation()

        // Douglas-Peucker simplification of each chunk with a 1.5 m tolerance,
        // measured in local metres around each segment.
        val easedPath = lineChunks.map { lineChunk ->
            var pts: List<LatLng> = lineChunk
            // Chunks of one or two points are kept unchanged.
            if (pts.size >= 3) {
                val keep = BooleanArray(pts.size)
                keep[0] = true
                keep[pts.size - 1] = true
                val stack = ArrayDeque<IntRange>()
                stack.addLast(IntRange(0, pts.size - 1))
                while (!stack.isEmpty()) {
                    val span = stack.removeLast()
                    val start = span.first
                    val end = span.last
                    if (end - start >= 2) {
                        var maxDistance = -1.0
                        var maxIndex = -1
                        for (m in start + 1 until end) {
                            val p = pts[m]
                            val a = pts[start]
                            val b = pts[end]
                            // This uses a flat projection: 111320 m per degree of latitude, and
                            // longitude degrees scaled by the cosine of the mean latitude. At 60°
                            // that gives 55660 m per degree.
                            val metersPerLng = Math.cos(Math.toRadians((a.latitude + b.latitude) / 2.0)) * 111320.0
                            val px = (p.longitude - a.longitude) * metersPerLng
                            val py = (p.latitude - a.latitude) * 111320.0
                            val bx = (b.longitude - a.longitude) * metersPerLng
                            val by = (b.latitude - a.latitude) * 111320.0
                            val lengthSquared = by * by + bx * bx
                            // If the segment ends are practically the same point, the distance to
                            // the start point is used.
                            val distance = if (lengthSquared < 1e-09) {
                                Math.sqrt(py * py + px * px)
                            } else {
                                // Clamping t measures the distance to the segment itself rather
                                // than to the infinite line through it.
                                val t = ((py * by + px * bx) / lengthSquared).coerceIn(0.0, 1.0)
                                val dx = px - bx * t
                                val dy = py - t * by
                                Math.sqrt(dy * dy + dx * dx)
                            }
                            if (distance > maxDistance) {
                                maxIndex = m
                                maxDistance = distance
                            }
                        }
                        // Both sub-ranges share the kept point, so every split keeps its ends.
                        if (maxIndex > 0 && maxDistance > 1.5) {
                            keep[maxIndex] = true
                            stack.addLast(IntRange(start, maxIndex))
                            stack.addLast(IntRange(maxIndex, end))
                        }
                    }
                }
                pts = pts.filterIndexed { index, _ -> keep[index] }
            }
            pts
        }

        // Long histories are thinned so kept points are at least
        // (total length / 2500) metres apart; each line keeps both ends.
        val totalNodeCount = easedPath.sumOf { it.size }
        // Thinning only starts above 2500 points in total. For example, a 50 km route gives a 20 m
        // minimum gap.
        val linesToUse = if (totalNodeCount > 2500) {
            var totalMeters = 0.0
            easedPath.forEach { pts ->
                for (j in 1 until pts.size) {
                    totalMeters += VehicleDashboardActivity.distanceMeters(
                        pts[j - 1].latitude,
                        pts[j - 1].longitude,
                        pts[j].latitude,
                        pts[j].longitude
                    )
                }
            }
            // A zero-length route gives a zero gap, so every point is kept.
            val minimumGapMeters = if (totalMeters > 0.0) totalMeters / 2500.0 else 0.0
            easedPath.map { pts ->
                if (pts.isEmpty()) return@map pts
                val kept = ArrayList<LatLng>()
                kept.add(pts[0])
                // An interior point is compared with the last kept point, not the previous input
                // point. The final point is always added, even when it is closer than the gap.
                for (k in 1 until pts.size - 1) {
                    val prev = kept.last()
                    if (VehicleDashboardActivity.distanceMeters(prev.latitude, prev.longitude, pts[k].latitude, pts[k].longitude) >= minimumGapMeters) {
                        kept.add(pts[k])
                    }
                }
                if (pts.size > 1) kept.add(pts[pts.size - 1])
                kept
            }
        } else {
            easedPath
        }
        // Chunks left with a single point cannot be drawn as a line.
        val renderableLines = linesToUse.filter { it.size >= 2 }
        if (renderableLines.isEmpty()) return

        // Flatten the lines into one path and remember where each line after
        // the first one starts.
        val flat = ArrayList<LatLng>()
        val breaks = LinkedHashSet<Int>()
        for ((idx, pts) in renderableLines.withIndex()) {
            // A break is the index in flat where a later line begins. Lines of 5 and 3 points give
            // 8 points in flat and breaks {5}.
            if (idx > 0) breaks.add(flat.size)
            flat.addAll(pts)
        }
        activity.historyPath = flat
        activity.stoppedTransitionIndices = breaks
        activity.historyIndex = 0
        // flat[0] exists because at least one line with two or more points remains.
        activity.pathSegments = mutableListOf(mutableListOf(flat[0])) // start grown at the first point

        // Growing line, starting at the first point.
        activity.historyTraces.forEach { it.remove() }
        activity.historyTraces = ArrayList(
            listOf(
                lm.addPolyline(
                    PolylineOptions().add(flat[0]).color(historyColor).width(activity.dpToPx(5f))
                )
            )
        )

        // Grey route behind the growing line, one polyline per line.
        activity.historyRouteLines.forEach { it.remove() }
        val routeLines = renderableLines.filter { it.size >= 2 }.map { lineChunk ->
            lm.addPolyline(
                PolylineOptions().addAll(lineChunk)
                    .color(VehicleDashboardActivity.HISTORY_ROUTE_COLOR).width(activity.dpToPx(6f)).zIndex(-1f)
            )
        }
        activity.historyRouteLines = ArrayList(routeLines)

        // Dotted segment from the end of the snapped route through the raw
        // points after it, keeping points at least 6 m apart.
        val tail = ArrayList<LatLng>()
        // The tail starts at the unsimplified end of the snapped path, so the dotted line joins
        // the route's end.
        tail.add(decodedPath.last())
        for (bp in snappedPolylineChunks) {
            val last = tail.last()
            // Each raw point is compared with the last point added, so clusters under 6 m collapse
            // to one point.
            if (VehicleDashboardActivity.distanceMeters(last.latitude, last.longitude, bp.latitude, bp.longitude) >= 6.0) {
                tail.add(bp)
            }
        }
        activity.historyTailLine?.remove()
        activity.historyTailLine = if (tail.size > 1) lm.addPolyline(
            PolylineOptions().addAll(tail).color(historyColor).width(activity.dpToPx(5f))
                .pattern(
                    listOf(
                        Dot(),
                        Gap(12f)
                    )
                )
        ) else null

        // Fresh markers at the first point: the upright vehicle marker and a
        // hidden flat pin.
        activity.historyVehicleMarker?.remove()
        activity.historyVehicleMarker = lm.addMarker(
            MarkerOptions().position(flat[0]).icon(activity.vehicleIcon(activity.vehicleIconType(), activity.vehicleIconColor()))
                .anchor(0.5f, 0.5f).flat(false)
        )
        activity.historyPinMarker?.remove()
        activity.historyPinMarker = lm.addMarker(
            MarkerOptions().position(flat[0])
                .icon(activity.pinIcon(34f, 40f, 0))
                .anchor(0.5f, VehicleDashboardActivity.pinAnchorY(34f, 40f))
                .flat(true).visible(false)
        )
        activity.historyPlaying = false
        activity.onHistoryRouteReady()
        // The play button is only reset if no newer history generation has started.
        if (generation == activity.historyGeneration) {
            activity.historyPlayButton.text = "▶"
        }
    }
}

/** Draws the road-snapped form of a loaded day (history load generation, its fixes and its date). */
suspend fun loadHistoryRoute(generation: Int, activity: VehicleDashboardActivity, points: List<HistoryPoint>, date: String) {
    HistoryRoadUpdater(generation, activity, points, date).run()
}
