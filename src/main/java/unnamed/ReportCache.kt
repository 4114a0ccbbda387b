package unnamed

import android.content.Context

/**
 * The vehicle pictures of this phone: the category chosen for each vehicle when it was saved
 * (kept locally, so a special type such as JCB keeps its own picture), and the card colours of the
 * vehicle list.
 */
object ReportCache {
    private const val PREFS = "eagle_vision_vehicle_types"

    /** Card colours (light tint, accent); never empty, as vehicles without an entry use the first. */
    @JvmField
    val themes: List<VehicleTheme> = listOf(
        VehicleTheme(0xFFE3F2FD.toInt(), 0xFF1565C0.toInt()),
        VehicleTheme(0xFFE8F5E9.toInt(), 0xFF2E7D32.toInt()),
        VehicleTheme(0xFFFFF3E0.toInt(), 0xFFEF6C00.toInt()),
        VehicleTheme(0xFFF3E5F5.toInt(), 0xFF6A1B9A.toInt()),
        VehicleTheme(0xFFE0F7FA.toInt(), 0xFF00838F.toInt()),
        VehicleTheme(0xFFFCE4EC.toInt(), 0xFFAD1457.toInt()),
    )

    /** The card colours of one vehicle: picked from its id, so a vehicle keeps them across loads. */
    @JvmStatic
    fun themeFor(vehicle: DeviceRecord): VehicleTheme = themes[Math.floorMod(vehicle.id.hashCode(), themes.size)]

    /** Remembers the category code saved for a vehicle, replacing the picture shown for it. */
    @JvmStatic
    fun invalidate(context: Context, vehicleId: String?, kind: String) {
        if (vehicleId == null) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(vehicleId, kind).apply()
    }

    /** The saved category of the vehicle, else the one matching its vehicle_type, else the first. */
    @JvmStatic
    fun forDevice(context: Context, device: DeviceRecord): VehicleType {
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(device.id, null)
        return saved?.let { VehicleTypes.findByName(it) }
            ?: VehicleTypes.findByName(device.vehicleType)
            ?: VehicleTypes.allTypes[0] as VehicleType
    }

    @JvmStatic
    fun iconFor(context: Context, vehicle: DeviceRecord): VehicleIcon {
        val type = forDevice(context, vehicle)
        return VehicleIcon(type.drawableRes, type.emoji)
    }
}
