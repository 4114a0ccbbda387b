/*
 * Suspension frame for ChannelHolder.produce. On resume it saves the incoming result, flags the
 * label, and re-enters produce with itself as the continuation.
 */
package unnamed;

public final class ProducerContinuation extends ContinuationBase
{
    public ChannelHolder owner;
    public Object result;
    public int label;
    public final ChannelHolder target;
    
    public ProducerContinuation(final ChannelHolder target, final ContinuationBase continuation) {
        super(continuation);
        this.target = target;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Only the sign bit is set; the lower bits of label stay as they were.
        this.label |= Integer.MIN_VALUE;
        return this.target.produce(this);
    }
}
