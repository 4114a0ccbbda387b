package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lock is set on whatever update returns, which may be the receiver itself.
 */
private suspend inline fun x60.updateState(update: suspend (x60) -> x60): x60 {
    val newState = update(this)
    // Mark the returned state as locked.
    (newState.b.d as AtomicBoolean).set(true)
    return newState
}

private suspend inline fun x60.copyAndUpdateState(update: suspend (x60) -> Unit): x60 {
    // The update works on a copy, never on this state.
    val newState = x60(a().toMutableMap(), false)
    update(newState)
    return newState
}
