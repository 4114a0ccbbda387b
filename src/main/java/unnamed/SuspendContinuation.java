package unnamed;

public final class SuspendContinuation extends SuspendBlockBase {
    public int label;
    public final uv scope;

    public SuspendContinuation(kotlin.coroutines.Continuation continuation, kotlin.coroutines.Continuation continuation2, uv function2) {
        super(continuation);
        this.context = continuation2;
        this.scope = function2;
    }

    public final kotlin.coroutines.Continuation context;

    @Override
    public final Object m(Object obj) {
        // Label 0 marks the start and runs the two-argument call with context. Label 1 returns the
        // resumed result. Any later call fails as already completed.
        int i = this.label;
        if (i != 0) {
            if (i != 1) {
                ContinuationErrors.throwIllegalState("This coroutine had already completed");
                return null;
            }
            this.label = 2;
            jl.throwIfFailure(obj);
            return obj;
        }
        this.label = 1;
        jl.throwIfFailure(obj);
        uv function2 = this.scope;

        lo0.checkArity(2, function2);
        return function2.call(this.context, this);
    }
}
