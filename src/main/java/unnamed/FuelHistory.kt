package unnamed

/** The fuel readings of one date (GET private/vehicles/{id}/fuel-history). */
class FuelHistory(
    @JvmField val date: String,
    @JvmField val points: List<FuelHistoryPoint>,
)
