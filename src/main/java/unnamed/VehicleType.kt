package unnamed

/**
 * One vehicle category of the picker (VehicleTypes): the code the server stores, its label and
 * emoji, the map icon family ("CAR" or "BIKE"), search keywords and, for the few with their own
 * picture, a drawable and the web map's asset file.
 */
class VehicleType(
    @JvmField val code: String,
    @JvmField val label: String,
    @JvmField val emoji: String,
    @JvmField val family: String,
    @JvmField val keywords: List<String>,
    @JvmField val drawableRes: Int?,
    @JvmField val assetName: String?,
)
