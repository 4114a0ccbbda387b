package unnamed;

/** A flow whose collect is written out as a state machine (the frame is passed last). */
public interface RetryFlow {
    Object collect(Object collector, SuspendFrame continuation);
}
