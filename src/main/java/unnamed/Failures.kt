package unnamed

object Failures {
    /** Fails the current call with [message], as `error(message)` does. */
    @JvmStatic
    fun raise(message: String): Nothing = throw IllegalStateException(message)
}
