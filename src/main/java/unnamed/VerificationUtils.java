package unnamed;

public abstract class VerificationUtils {
    /**
     * Single shared logger instance for this class, created once when the class loads.
     */
    public static final ql0 LOGGER = new ql0(1, "PhoneskyVerificationUtils");
}
