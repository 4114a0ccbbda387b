package unnamed;

/** A value is not of the type the caller asked for. */
public class TypeMismatchException extends Exception {
    public TypeMismatchException(String message) {
        super(message);
    }
}
