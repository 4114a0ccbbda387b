/*
 * Suspension frame for FlowOperator.emit. On resume it stores the result, flags the label, and
 * calls emit again with itself so emit can continue from the saved point.
 */
package unnamed;

public final class FlowContinuation extends ContinuationBase
{
    public FlowOperator flow;
    public Object result;
    public int label;
    public final FlowOperator target;
    
    public FlowContinuation(final FlowOperator target, final ContinuationBase continuation) {
        super(continuation);
        this.target = target;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the sign bit while keeping the lower bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.target.emit(null, this);
    }
}
