package unnamed;

/** A data-class hashCode step, as DataClassHelpers.hashStep. */
public final class ka0 {
    private ka0() {
    }

    public static int b(int acc, int multiplier, String text) {
        return DataClassHelpers.hashStep(acc, multiplier, text);
    }
}
