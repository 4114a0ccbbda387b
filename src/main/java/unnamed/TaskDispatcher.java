/*
 * Wraps one kotlinx CoroutineDispatcher in a final field so that Java code can pass it around.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

/** A kotlinx CoroutineDispatcher. */
public final class TaskDispatcher {
    public final CoroutineDispatcher dispatcher;

    public TaskDispatcher(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
