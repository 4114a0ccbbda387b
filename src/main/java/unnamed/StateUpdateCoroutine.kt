package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lock is set on whatever update returns, which may be the receiver itself.
 */
private suspend inline fun MutablePreferences.updateState(update: suspend (MutablePreferences) -> MutablePreferences): MutablePreferences {
    val newState = update(this)
    // Mark the returned state as locked.
    (newState.frozen.flag as AtomicBoolean).set(true)
    return newState
}

private suspend inline fun MutablePreferences.copyAndUpdateState(update: suspend (MutablePreferences) -> Unit): MutablePreferences {
    // The update works on a copy, never on this state.
    val newState = MutablePreferences(asMap().toMutableMap(), false)
    update(newState)
    return newState
}
