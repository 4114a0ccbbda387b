/*
 * Gives the vehicle screen's map code short names for Google Maps SDK types and camera updates,
 * plus two builders that collect line and marker settings in plain fields. A caller fills
 * TrailLineOptions or MarkerSpec, then calls toPolylineOptions or toMarkerOptions to get a new SDK
 * options object to add to the map.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlinx.coroutines.CoroutineScope

// The names the vehicle screen's files use for Google Maps SDK classes and calls; each hands on
// to play-services-maps.

typealias BoundsBuilder = LatLngBounds.Builder
typealias MapLine = Polyline
typealias TraceOptions = TrailLineOptions
typealias MapLineOptions = TrailLineOptions
typealias LineOptions = TrailLineOptions
typealias PinOptions = MarkerSpec

/**
 * Fits the camera to bounds with padding pixels on every side; boundsCameraUpdate does the same,
 * and the map must be laid out when the update is applied.
 */
fun boundsUpdate(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)

fun boundsCameraUpdate(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)

/**
 * Centers on latLng; larger zoom values show a closer view.
 */
fun zoomUpdate(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom)

fun activityScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

object MapUtils {
    @JvmStatic
    fun newLatLngUpdate(latLng: LatLng): CameraUpdate = CameraUpdateFactory.newLatLng(latLng)
}

/** PolylineOptions filled through fields; toPolylineOptions() gives the real one. */
class TrailLineOptions {
    /**
     * Opaque black in ARGB; toInt gives the negative Int the SDK expects.
     */
    @JvmField var color: Int = 0xFF000000.toInt()
    @JvmField var width: Float = 10f
    private val points = ArrayList<LatLng>()

    fun add(point: LatLng): TrailLineOptions = apply { points.add(point) }

    fun addPoint(point: LatLng): TrailLineOptions = add(point)

    fun addPoints(list: List<LatLng>): TrailLineOptions = apply { points.addAll(list) }

    fun toPolylineOptions(): PolylineOptions = PolylineOptions().addAll(points).color(color).width(width)
}

/** MarkerOptions filled through fields; toMarkerOptions() gives the real one. */
class MarkerSpec {
    var position: LatLng? = null
    var icon: BitmapDescriptor? = null
    /**
     * Anchor 0.5, 1 sets the bottom center of the icon on the position.
     */
    var anchorU = 0.5f
    var anchorV = 1f
    var flat = false
    var visible = true
    var zIndex = 0f

    fun position(latLng: LatLng): MarkerSpec = apply { position = latLng }

    fun toMarkerOptions(): MarkerOptions {
        val options = MarkerOptions().anchor(anchorU, anchorV).flat(flat).visible(visible).zIndex(zIndex)
        position?.let { options.position(it) }
        // Without an icon the SDK's default marker is drawn.
        icon?.let { options.icon(it) }
        return options
    }
}
