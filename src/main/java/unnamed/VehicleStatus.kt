package unnamed

/**
 * Everything GET private/vehicles/{id}/location returns in one call: the live position, the
 * engine cut-off state, whether an engine cut-off request is saved, fuel and parking. Each part
 * is null when the server leaves it out.
 */
data class VehicleStatus(
    @JvmField val location: VehicleLiveLocation?,
    @JvmField val cutoff: CutOffState?,
    @JvmField val engineCutoffActive: Boolean?,
    @JvmField val fuel: FuelSettings?,
    @JvmField val parking: ParkingState?,
)
