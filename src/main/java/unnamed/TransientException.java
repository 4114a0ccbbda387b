/*
 * A runtime exception carrying an encoding failure's message and cause.
 */
package unnamed;

/** An encoding failure. */
public class TransientException extends RuntimeException {
    public TransientException(String message, Throwable cause) {
        super(message, cause);
    }
}
