package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.fensavik.vision.ui.VehicleDashboardActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import kotlin.math.max
import kotlinx.coroutines.delay

/**
 * Advances the vehicle-history timeline one sample at a time. A stopped sample starts a
 * new path segment with its own line; the track marker is moved or animated to the next
 * sample. When the end is reached, the playback UI is reset.
 *
 * @param vehicle        the activity driving the playback (carries all the state)
 * @param defaultDelayMs frame delay used for stopped samples and jumps over 3000 m
 * @param metersPerMs    speed (floored at 0.0001) the segment distance is divided by to get a frame delay
 */
suspend fun playHistory(
    vehicle: VehicleDashboardActivity,
    defaultDelayMs: Long,
    metersPerMs: Double
) {
    // Initial pause before the first step, so the starting position is shown for one default
    // frame.
    delay(defaultDelayMs)
    // Runs while a next sample exists; a path of zero or one point skips the loop and goes
    // straight to the reset below.
    while (vehicle.historyIndex < vehicle.historyPath.size - 1) {
        val startPoint = vehicle.historyPath[vehicle.historyIndex]
        val endPoint = vehicle.historyPath[vehicle.historyIndex + 1]
        val isStoppedSegment = vehicle.stoppedTransitionIndices.contains(vehicle.historyIndex + 1)
        val gpsDistanceM = VehicleDashboardActivity.distanceMeters(
            startPoint.latitude, startPoint.longitude,
            endPoint.latitude, endPoint.longitude
        )
        // Example: 150 m with metersPerMs 0.5 gives 300; 3 m with metersPerMs 1.0 gives 3, which
        // is raised to the 30 ms floor.
        val frameDelayMs = if (isStoppedSegment || gpsDistanceM > 3000.0) {
            defaultDelayMs
        } else {
            // The floor keeps a zero or negative speed from dividing by zero or producing a
            // negative delay.
            val speed = metersPerMs.coerceAtLeast(0.0001)
            val estimatedMs = (gpsDistanceM / speed).toLong()
            max(30L, estimatedMs)
        }
        vehicle.historyTransitionDelayMs = frameDelayMs

        val lineColor = VehicleDashboardActivity.HISTORY_LINE_COLOR
        val mvGmap = vehicle.googleMap
        if (mvGmap != null) {
            // Read before the increment so the segment runs from the previous sample to the new
            // one.
            val lastPathPt = vehicle.historyPath.getOrNull(vehicle.historyIndex)
            // The index advances only while a map is attached.
            vehicle.historyIndex++
            if (vehicle.historyIndex < vehicle.historyPath.size) {
                val pt = vehicle.historyPath[vehicle.historyIndex]
                val nextStopped = vehicle.stoppedTransitionIndices.contains(vehicle.historyIndex)

                // A stopped sample starts a new segment with its own line
                if (nextStopped) {
                    // The new segment is seeded with this sample; later moving samples append to
                    // the last segment.
                    val drawnStoppedSeg: MutableList<LatLng> = mutableListOf(pt)
                    vehicle.pathSegments.add(drawnStoppedSeg)
                    val haloOpts = MapLineOptions().apply {
                        addPoint(pt)
                        color = lineColor
                        width = vehicle.dpToPx(5f)
                    }
                    val drawnStoppedHalo = mvGmap.addLine(haloOpts)
                    vehicle.historyTraces.add(drawnStoppedHalo)
                }

                val segmentDistance = if (lastPathPt != null) {
                    VehicleDashboardActivity.distanceMeters(lastPathPt.latitude, lastPathPt.longitude, pt.latitude, pt.longitude)
                } else 0.0

                if (nextStopped) {
                    // Cleared so the next moving segment adopts its own bearing outright instead
                    // of being compared to a stale one.
                    vehicle.hasSmoothedBearing = false
                } else if (lastPathPt != null && segmentDistance >= 3.0) {
                    val segmentBearing = VehicleDashboardActivity.bearingDegrees(lastPathPt.latitude, lastPathPt.longitude, pt.latitude, pt.longitude)
                    // Signed difference to the smoothed bearing, normalized to [-180, 180)
                    val diff = ((segmentBearing - vehicle.smoothedBearing) % 360.0 + 540.0) % 360.0 - 180.0
                    // Changes of 8 degrees or less keep the old bearing. Example: smoothed 350,
                    // segment 5 gives diff 15, so the bearing becomes 5.
                    if (!vehicle.hasSmoothedBearing || Math.abs(diff) > 8.0) {
                        vehicle.smoothedBearing = segmentBearing
                        vehicle.hasSmoothedBearing = true
                    }
                }

                vehicle.updateMarkerIcon()

                val skipAnimation = nextStopped || segmentDistance > 3000.0
                val animMarker = vehicle.historyVehicleMarker
                if (animMarker != null) {
                    val trackMkr = vehicle.historyPinMarker
                    // Only one animator may drive the marker, so the previous one is stopped
                    // before a new step begins.
                    vehicle.historyMarkerAnimator?.cancel()
                    vehicle.historyMarkerAnimator = null

                    // Starts from where the marker actually is, not from the previous sample.
                    val startPos = animMarker.getPosition()

                    var localMovingSeg: MutableList<LatLng>? = null
                    var localMovingPoly: MapLine? = null

                    // A stopped sample already seeded its own segment with this point, so nothing
                    // is appended to it.
                    if (!nextStopped) {
                        localMovingSeg = vehicle.pathSegments.lastOrNull()
                        localMovingPoly = vehicle.historyTraces.lastOrNull()
                    }

                    // Stopped samples, jumps over 3000 m and identical coordinates are placed
                    // directly without animating.
                    val isZeroLength = skipAnimation || (startPos.latitude == pt.latitude && startPos.longitude == pt.longitude)
                    if (isZeroLength) {
                        // Place the marker directly on the sample
                        animMarker.setPosition(pt)
                        if (trackMkr != null) trackMkr.setPosition(pt)

                        localMovingSeg?.let { seg ->
                            seg.add(pt)
                            localMovingPoly?.setPoints(seg)
                        }
                        // Emptying the points hides the halo without removing its line.
                        vehicle.playbackHaloLine?.setPoints(emptyList())

                        // The camera follows only while playback is running.
                        if (vehicle.historyPlaying) {
                            vehicle.googleMap?.animateCamera(MapUtils.newLatLngUpdate(pt))
                        }
                    } else {
                        // Moving - animate
                        if (vehicle.playbackHaloLine == null) {
                            val currentMap = vehicle.googleMap
                            vehicle.playbackHaloLine = if (currentMap != null) {
                                val opts = MapLineOptions().apply {
                                    addPoint(startPos)
                                    color = lineColor
                                    width = vehicle.dpToPx(5f)
                                }
                                currentMap.addLine(opts)
                            } else null
                        }
                        val haloLine = vehicle.playbackHaloLine
                        // The halo restarts as a zero-length line at the start position.
                        haloLine?.setPoints(listOf(startPos, startPos))

                        val startLatLng = startPos
                        val endLatLng = pt

                        val animNew = ValueAnimator.ofFloat(0f, 1f).apply {
                            // The animation lasts as long as the frame delay, so it ends about
                            // when the next step begins.
                            duration = vehicle.historyTransitionDelayMs.coerceAtLeast(30L)
                            addUpdateListener(MarkerUpdateListener(startLatLng, endLatLng, animMarker, trackMkr, haloLine, vehicle))
                            addListener(MarkerAnimatorListener(animMarker, endLatLng, trackMkr, localMovingSeg, localMovingPoly, haloLine))
                        }
                        animNew.start()
                        // Kept so the next step can cancel it.
                        vehicle.historyMarkerAnimator = animNew
                    }
                }
            }
        }
        // Cancelling the job makes this throw, so the reset below runs only when the end is
        // reached.
        delay(frameDelayMs)
    }
    // Reached the end — reset playback UI.
    vehicle.historyPlayButton.text = "▶"
    vehicle.historyPlaybackJob = null
    vehicle.historyPlaying = false
}

/**
 * One playback step's animation frames: the marker (and the heading pin) move from start to end
 * by the animated fraction, and the halo line runs from start to the marker. The camera follows
 * while playback follows the vehicle.
 */
class MarkerUpdateListener(
    private val start: LatLng,
    private val end: LatLng,
    private val marker: Marker,
    private val trackMarker: Marker?,
    private val halo: Polyline?,
    private val activity: VehicleDashboardActivity,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val f = animation.animatedFraction.toDouble()
        val current = LatLng(start.latitude + (end.latitude - start.latitude) * f, start.longitude + (end.longitude - start.longitude) * f)
        marker.position = current
        trackMarker?.position = current
        halo?.points = listOf(start, current)
        if (activity.followPlayback && activity.historyPlaying) {
            activity.googleMap?.moveCamera(MapUtils.newLatLngUpdate(current))
        }
    }
}

/** The end of a playback step: the markers sit on the sample, the played line takes it, the halo empties. */
class MarkerAnimatorListener(
    private val marker: Marker,
    private val end: LatLng,
    private val trackMarker: Marker?,
    private val segment: MutableList<LatLng>?,
    private val line: Polyline?,
    private val halo: Polyline?,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        marker.position = end
        trackMarker?.position = end
        if (segment != null) {
            segment.add(end)
            line?.points = segment
        }
        halo?.points = emptyList()
    }
}
