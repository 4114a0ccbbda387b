package unnamed;

/** A data-class hashCode step, as DataClassHelpers.hashStep. */
public final class TextFormat {
    private TextFormat() {
    }

    public static int mixHash(int acc, int multiplier, String text) {
        return DataClassHelpers.hashStep(acc, multiplier, text);
    }
}
