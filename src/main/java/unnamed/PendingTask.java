package unnamed;

/** A finished task as a continuation sees it (gms Task): success, result, failure. */
public abstract class PendingTask {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}
