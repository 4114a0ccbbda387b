/*
 * Forwards each value downstream while the predicate holds; the first rejected value throws
 * ChainAbortException carrying this collector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class GuardedCollector<T>(val predicate: suspend (T) -> Boolean, val downstream: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (predicate(value)) {
            downstream.emit(value)
        } else {
            throw ChainAbortException(this)
        }
    }
}
