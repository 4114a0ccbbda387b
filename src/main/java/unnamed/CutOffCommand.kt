package unnamed

/**
 * The last engine command sent to the tracker: its kind (e.g. "CUTOFF"), status (e.g. "PENDING"),
 * the server's message and the seconds since it was queued.
 */
class CutOffCommand(
    kind: String,
    @JvmField val status: String,
    @JvmField val message: String,
    @JvmField val sinceSeconds: Long?,
) {
    @JvmField val type: String = kind
}
