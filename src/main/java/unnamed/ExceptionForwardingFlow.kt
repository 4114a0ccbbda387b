package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

// Flow that runs [emitter] once the upstream is done: with the failure when
// collecting the upstream throws (the failure is rethrown afterwards), or
// with null after a normal completion.
internal class ExceptionForwardingFlow<T>(
    private val upstream: Flow<T>,
    private val emitter: suspend FlowCollector<T>.(Throwable?) -> Unit
) : Flow<T> {
    override suspend fun collect(e: FlowCollector<T>) {
        try {
            upstream.collect(e)
        } catch (t: Throwable) {
            // On failure the emitter gets FailedFlowCollector rather than the downstream
            // collector. The original failure is then rethrown.
            invokeCompletion(FailedFlowCollector(t), emitter, t)
            throw t
        }
        // On success the emitter emits downstream in the collector's coroutine context. release
        // runs even if the emitter throws.
        val contextCollector = ContextFlowCollector(e, coroutineContext)
        try {
            contextCollector.emitter(null)
        } finally {
            contextCollector.release()
        }
    }
}
