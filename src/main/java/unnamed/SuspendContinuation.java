/*
 * One-shot coroutine frame that calls a two-argument suspend block with a stored receiver
 * continuation and with itself as the continuation. label holds its progress between resumes.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

public final class SuspendContinuation extends SuspendFrame {
    public int label;
    public final Function2 block;

    public SuspendContinuation(kotlin.coroutines.Continuation continuation, kotlin.coroutines.Continuation continuation2, Function2 function2) {
        super(continuation);
        this.receiver = continuation2;
        this.block = function2;
    }

    public final kotlin.coroutines.Continuation receiver;

    @Override
    public final Object invokeSuspend(Object obj) {
        // Label 0 marks the start and runs the two-argument call with receiver. Label 1 returns the
        // resumed result. Any later call fails as already completed.
        int i = this.label;
        if (i != 0) {
            if (i != 1) {
                ContinuationErrors.throwIllegalState("This coroutine had already completed");
                return null;
            }
            // label advances before throwOnFailure, so a failed result still leaves the frame
            // marked as completed.
            this.label = 2;
            Results.throwOnFailure(obj);
            return obj;
        }
        // label moves to 1 before the block runs, so if the block suspends, the next resume
        // returns the delivered result instead of running the block again.
        this.label = 1;
        Results.throwOnFailure(obj);
        Function2 function2 = this.block;

        // Checks that block can be treated as a two-argument function before invoke is called on
        // it.
        TypeIntrinsics.beforeCheckcastToFunctionOfArity(function2, 2);
        return function2.invoke(this.receiver, this);
    }
}
