/*
 * Wraps one GoogleMap and forwards each call to it unchanged. MarkerSpec and TrailLineOptions are
 * first converted into the map's own option types. Several names are aliases of one call:
 * addMarker(spec) and addPin; addTrail, addTrace and addLine; and moveCamera and moveCameraTo.
 */
package unnamed

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/** The vehicle screen's native map: the GoogleMap it got, under the calls its files make. */
class DashboardMap(@JvmField val map: GoogleMap) {
    fun addPolyline(options: PolylineOptions): Polyline = map.addPolyline(options)

    /**
     * The map may return null here, so callers must check before using the marker.
     */
    fun addMarker(options: MarkerOptions): Marker? = map.addMarker(options)

    fun addMarker(spec: MarkerSpec): Marker? = map.addMarker(spec.toMarkerOptions())

    fun addPin(spec: MarkerSpec): Marker? = map.addMarker(spec.toMarkerOptions())

    fun addTrail(options: TrailLineOptions): Polyline = map.addPolyline(options.toPolylineOptions())

    fun addTrace(options: TrailLineOptions): Polyline = map.addPolyline(options.toPolylineOptions())

    fun addLine(options: TrailLineOptions): Polyline = map.addPolyline(options.toPolylineOptions())

    fun moveCamera(update: CameraUpdate) = map.moveCamera(update)

    fun moveCameraTo(update: CameraUpdate) = map.moveCamera(update)

    /**
     * Unlike moveCamera, this animates to the new view instead of jumping straight to it.
     */
    fun animateCamera(update: CameraUpdate) = map.animateCamera(update)

    fun setMapType(type: Int) {
        map.mapType = type
    }
}
