package unnamed;

/** A two-argument function, as SuspendContinuation calls its block. */
public interface uv {
    Object call(Object first, Object second);
}
