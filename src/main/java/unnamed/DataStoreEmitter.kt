/*
 * Acts as a collector whose emit behaves by caseIndex. Case 0 unwraps a store state and forwards a
 * request's value to the downstream collector held in source. Case 1 asks a PreferenceStore to
 * reload. Any other case records the value in a ValueHolder and then throws. Only case 0 builds a
 * resumable frame, so it is the only case that can resume after suspending.
 */
package unnamed

class DataStoreEmitter(
    private val caseIndex: Int,
    private val source: Any?,
) : ValueCollector {

    override fun emit(value: Any?, continuation: Continuation2<Any?>?): Any? {
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        when (caseIndex) {
            0 -> {
                // The given continuation is reused only when it is this emitter's own
                // EmitContinuation with the sign bit of label set; clearing that bit marks it as
                // resumed. Any other continuation is wrapped in a new frame.
                val frame = if (continuation is EmitContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                    continuation.label -= Int.MIN_VALUE
                    continuation
                } else {
                    EmitContinuation(this, continuation)
                }
                val frameResult = frame.result
                if (frame.label != 0) {
                    if (frame.label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultHelper.throwOnFailure(frameResult)
                } else {
                    ResultHelper.throwOnFailure(frameResult)
                    val downstream = source as ValueCollector
                    val it = value as StoreState
                    // States are checked in order. FailedState rethrows its stored failure and
                    // Request forwards its value. FailureState and UninitializedState end in
                    // illegalState, and any other state throws UnmatchedBranchException.
                    if (it is FailedState) {
                        throw it.failure
                    }
                    if (it !is Request) {
                        if (it !is FailureState && it !is UninitializedState) {
                            throw UnmatchedBranchException()
                        }
                        ContinuationErrors.illegalState(
                            "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        return null
                    }
                    // Label is set to 1 before the downstream call, so a resume after suspension
                    // takes the label-1 branch, which only checks the result.
                    frame.label = 1
                    if (downstream.emit(it.value, frame) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            1 -> {
                val store = source as PreferenceStore
                // A store whose cached state is FailureState is not reloaded. Otherwise reload
                // runs with true and the caller's continuation, and a suspended marker is passed
                // straight up.
                if (store.cache.current() !is FailureState) {
                    val reloaded = PreferenceStore.reload(store, true, continuation)
                    if (reloaded === suspended) {
                        return reloaded
                    }
                }
                return unit
            }
            else -> {
                (source as ValueHolder).data = value
                // The value is stored in the ValueHolder first, so it is kept even though this
                // case always ends in ChainAbortException carrying this emitter.
                throw ChainAbortException(this)
            }
        }
    }
}
