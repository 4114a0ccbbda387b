/*
 * A collector whose behaviour is chosen by its constructor. In mode 1 it forwards each value to a
 * downstream collector inside a captured coroutine context; in mode 0 it runs values through a
 * gate predicate, with a shared CompletionFlag recording once that gate has let traffic through.
 */
package unnamed

import kotlin.coroutines.CoroutineContext as CollectContext

class StateSuspendSource : ValueCollector {
    /**
     * mode decides how collect casts state, target and action.
     */
    private val mode: Int
    private val state: Any?
    private val target: Any?
    private val action: suspend (Any?) -> Any?

    constructor(downstream: ValueCollector, context: CollectContext) {
        mode = 1
        state = context
        target = captureThreadContext(context)
        action = { value -> downstream.collect(value) }
    }

    constructor(flag: CompletionFlag, next: ValueCollector, gate: suspend (Any?) -> Boolean) {
        mode = 0
        state = flag
        target = next
        action = gate
    }

    override suspend fun collect(value: Any?) {
        if (mode != 0) {
            // Emits downstream inside the captured context without redispatching.
            runUndispatched(state as CollectContext, value, target, action)
            return
        }
        // Values are held back until the gate first rejects one; from then on all pass.
        val flag = state as CompletionFlag
        val next = target as ValueCollector
        if (flag.matched) {
            next.collect(value)
            return
        }
        if (action(value) as Boolean) {
            return
        }
        flag.matched = true
        next.collect(value)
    }
}
