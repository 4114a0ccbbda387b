package unnamed

/** A place search result (GET private/navigation/search): its name (the address when unnamed), address and position. */
data class Place(
    @JvmField val name: String,
    @JvmField val address: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
)
