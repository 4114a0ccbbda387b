package unnamed;

/** The features the credential-saving API needs from Play services: none beyond the base. */
public final class DurationFormatter {
    public static final gr[] FEATURES = new gr[0];

    private DurationFormatter() {
    }
}
