package unnamed;

public final class ContinuationState extends ai {
    public SuspendTarget savedTarget;
    public Object savedValue;
    public Object savedArgument;
    public CapturedState savedState;
    public int label;
    public Object result;

    public ContinuationState(SuspendTarget target, ai continuation) {
        super(continuation);
        this.body = target;
    }

    public final SuspendTarget body;

    /**
     * Resume entry: stores the result and calls the target again, passing this object so its saved
     * fields and label are available to it.
     */
    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // the sign bit marks the call as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.body.execute(null, this);
    }
}
