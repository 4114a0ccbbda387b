package unnamed;

/** A task run inside a storage transaction (the callback's call was removed with its units). */
public interface CallableTask {
}
