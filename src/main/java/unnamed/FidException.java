package unnamed;

/** The installation could not be registered or refreshed. */
public class FidException extends Exception {
    public FidException() {
    }
}
