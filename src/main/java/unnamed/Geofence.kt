package unnamed

/** A circular zone around a point; the server alerts when the vehicle enters or leaves it. */
class Geofence(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    radius: Int,
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val alertOnEnter: Boolean,
    @JvmField val alertOnExit: Boolean,
) {
    @JvmField val radiusMeters: Int = radius
}
