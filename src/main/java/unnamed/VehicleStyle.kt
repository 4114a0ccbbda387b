package unnamed

import android.content.Context

/** How a vehicle's history is drawn on the web map: the path colour (CSS), or null for the page's own. */
class VehicleStyle(@JvmField val pathColor: String?)

/** Bikes and scooters get a purple path, the other categories the standard blue. */
@Suppress("UNUSED_PARAMETER")
fun vehicleStyle(context: Context, vehicle: DeviceRecord): VehicleStyle =
    VehicleStyle(if (VehicleTypes.findByName(vehicle.vehicleType)?.family == "BIKE") "#8E24AA" else "#1565C0")
