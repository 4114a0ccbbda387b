package unnamed;

/** A collector whose emit is written out as a state machine (the frame is passed last). */
public interface FlowOperator {
    Object emit(Object value, ContinuationBase continuation);
}
