package unnamed;

/** Helpers of data-class hashCode and of string templates. */
public final class DataClassHelpers {
    private DataClassHelpers() {
    }

    /** One hashCode step: (acc + text.hashCode()) * multiplier. */
    public static int hashStep(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
