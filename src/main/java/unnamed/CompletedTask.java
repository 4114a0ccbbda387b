/*
 * Reports a task's outcome, taking every read under one lock object so that a reader sees the
 * fields as they were set together.
 */
package unnamed;

/** A task whose outcome is stored under its lock. */
public final class CompletedTask extends PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Success needs all three conditions: finished, not cancelled and no stored exception.
            // A finished task that holds an exception is not successful.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }
}
