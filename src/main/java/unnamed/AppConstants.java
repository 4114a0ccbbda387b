package unnamed;

public final class AppConstants {

    public static final ClipDataBuilderApi31 defaultConfig;

    static {
        int constant = Constants.DEFAULT_VALUE;
        Object[] table = ImmutableHashSet.TABLE;
        new Tag("FIDO");
        // Created once when the class initializes and never reassigned.
        defaultConfig = new ClipDataBuilderApi31(21, Boolean.FALSE);
    }
}
