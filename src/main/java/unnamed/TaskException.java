package unnamed;

import com.google.android.gms.tasks.RuntimeExecutionException;

/** A task's failure rethrown unchecked (gms RuntimeExecutionException). */
public final class TaskException extends RuntimeExecutionException {
    public TaskException(Exception cause) {
        super(cause);
    }
}
