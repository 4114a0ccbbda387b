package unnamed

/** One server check of a test alert: its name, passed or failed (null: no verdict), and the detail. */
class AlertCheck(
    @JvmField val name: String,
    ok: Boolean?,
    @JvmField val detail: String,
) {
    @JvmField val passed: Boolean? = ok
}
