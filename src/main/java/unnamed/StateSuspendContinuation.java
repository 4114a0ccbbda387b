/*
 * Continuation frame for RetryFlow.collect, keeping a saved state, a second RetryFlow reference
 * and a label across a suspension; on resume it stores the result and re-enters collect through
 * owner2.
 */
package unnamed;

public final class StateSuspendContinuation extends SuspendFrame {
    public final RetryFlow owner2;
    public Object result;
    /**
     * Unlike owner2, this field and savedState are not set in this class and start as null.
     */
    public RetryFlow owner;
    public Object savedState;
    public int label;

    public StateSuspendContinuation(RetryFlow statusWriteContinuation, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner2 = statusWriteContinuation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner2.collect(null, this);
    }
}
