/*
 * Finishes a route request for the vehicle dashboard. It waits for the device location, asks the
 * backend for a route from there to the destination coordinates, then fills the route card and
 * draws the route on the native map and, once it is ready, on the web map. requestId is compared
 * with the activity's routeRequestId after each suspending call, so a request replaced by a newer
 * one returns without touching the UI. Cancellation is rethrown; any other failure ends in a
 * toast.
 */
package unnamed

import android.view.View
import android.widget.Toast
import com.fensavik.vision.ui.VehicleDashboardActivity
import unnamed.AlertLocationHelper.awaitLocation
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

class RouteRequestContinuation(
    private val activity: VehicleDashboardActivity,
    private val requestId: Int,
    private val destinationPosition: Pair<Double, Double>,
    private val destination: Config,
) {
    suspend fun invoke() {
        // The cast is nullable, so a destination without a Place gives null and the title falls
        // back to the vehicle name.
        val destinationPlace = destination.destination as Place?
        val (destLat, destLng) = destinationPosition
        val from = activity.awaitLocation()
        // A newer request changed routeRequestId while the location was awaited, so this one stops
        // here and leaves the UI to the newer request.
        if (requestId != activity.routeRequestId) {
            return
        }
        if (from == null) {
            activity.setLoading(false)
            Toast.makeText(activity, "Could not get your location. Check that location is on and try again.", 1).show()
            return
        }
        val route =
            runCatching {
                activity.backendRepository.fetchNavigationRoute(
                    fromLatitude = from.latitude,
                    fromLongitude = from.longitude,
                    toLatitude = destLat,
                    toLongitude = destLng,
                )
            }
        // runCatching also catches CancellationException; rethrowing it keeps coroutine
        // cancellation working instead of reporting it as a route failure.
        route.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        if (requestId != activity.routeRequestId) {
            return
        }
        activity.setLoading(false)
        route.onSuccess { result ->
            activity.activeRoute = destination
            activity.routeShown = true
            activity.refreshRouteUi()
            activity.routeBackCallback.setActive(true)
            val destName = destinationPlace?.name ?: (activity.vehicle?.name ?: "your vehicle")
            activity.routeTitleText.text = "To $destName"
            activity.routeSummaryText.text =
                if (result.trafficDurationSeconds != null) {
                    val distance = formatDistance(result.distanceMeters)
                    val live = formatDuration(result.trafficDurationSeconds)
                    "$distance · $live in traffic"
                } else {
                    "${formatDistance(result.distanceMeters)} · ${formatDuration(result.durationSeconds)}"
                }
            // A blank summary empties the via line and hides it entirely.
            activity.routeViaText.text = if (result.summary.isBlank()) "" else "via " + result.summary
            activity.routeViaText.visibility = if (result.summary.isBlank()) View.GONE else View.VISIBLE
            activity.routeCard.visibility = View.VISIBLE
            // The destination pin is only drawn for a named place.
            val markerLat = if (destinationPlace != null) destLat else null
            val markerLng = if (destinationPlace != null) destLng else null
            val markerLabel = destinationPlace?.name
            // Native map drawing is skipped when googleMap is null; the web map below is updated
            // independently.
            activity.googleMap?.let { map ->
                val points =
                    VehicleDashboardActivity.decodePolyline(result.polyline, if (result.precision == 5) 100_000.0 else 1_000_000.0)
                // A precision of 5 decodes at 100000 per degree and any other value at 1000000.
                // Fewer than two points cannot form a line, so nothing is cleared or drawn in that
                // case.
                if (points.size >= 2) {
                    // This runs before the new line and pins are added and tracked in
                    // routeMarkers, so clearing cannot remove them.
                    activity.clearRouteOverlays()
                    activity.routeLine =
                        map.addLine(
                            LineOptions().apply {
                                addPoints(points)
                                color = VehicleDashboardActivity.ROUTE_COLOR
                                width = activity.dpToPx(7f)
                            },
                        )
                    // The bounds start with every route point. The You pin and the named
                    // destination pin are added later, so the camera frames all of them.
                    val bounds =
                        BoundsBuilder().apply {
                            points.forEach { include(it) }
                        }
                    val youPos = LatLng(from.latitude, from.longitude)
                    // buildPinIcon supplies the icon and its horizontal anchor; the vertical
                    // anchor is fixed at 0.5 for both pins.
                    val (youIcon, youAnchor) = activity.buildPinIcon(VehicleDashboardActivity.YOU_PIN_COLOR, "You")
                    map.addPin(
                        PinOptions().apply {
                            position = youPos
                            icon = youIcon
                            anchorU = youAnchor
                            anchorV = 0.5f
                            zIndex = 1f
                        },
                    )?.let { activity.routeMarkers.add(it) }
                    bounds.include(youPos)
                    if (markerLat != null && markerLng != null) {
                        val destPos = LatLng(markerLat, markerLng)
                        val (destIcon, destAnchor) =
                            activity.buildPinIcon(
                                VehicleDashboardActivity.DESTINATION_PIN_COLOR,
                                markerLabel ?: "Destination",
                            )
                        map.addPin(
                            PinOptions().apply {
                                position = destPos
                                icon = destIcon
                                anchorU = destAnchor
                                anchorV = 0.5f
                                zIndex = 1f
                            },
                        )?.let { activity.routeMarkers.add(it) }
                        bounds.include(destPos)
                    }
                    // A failed camera move is swallowed, so follow mode and the web map still get
                    // updated.
                    runCatching { map.moveCameraTo(boundsCameraUpdate(bounds.build(), 110)) }
                }
            }
            // Following the vehicle is switched off after the route is framed.
            activity.followVehicle = false
            activity.updateFollowMode()
            if (activity.webMapReady) {
                val destinationArgs =
                    if (destinationPlace != null) {
                        // JSONObject.quote turns the name into a quoted, escaped JS string
                        // literal, for example Harbor "x" becomes "Harbor \"x\"". Without a place,
                        // three JS nulls take the destination slots.
                        val query = JSONObject.quote(destinationPlace.name)
                        "$destLat, $destLng, $query"
                    } else {
                        "null, null, null"
                    }
                // The argument order is polyline, precision, start latitude, start longitude, then
                // destination latitude, longitude and name.
                activity.mapWebView.evaluateJavascript(
                    "showRoute(${JSONObject.quote(result.polyline)}, ${result.precision}, ${from.latitude}, " +
                        "${from.longitude}, " + destinationArgs + ")",
                    null,
                )
            }
        }
        // The error's message is preferred and the fixed text is used only when it is null.
        route.onFailure { error ->
            Toast.makeText(activity, error.message ?: "Could not make a route.", Toast.LENGTH_LONG).show()
        }
    }
}
