package unnamed;

/** A task run inside a storage transaction. */
public interface CallableTask {
}
