package unnamed;

/** kotlin's require() and not-null failures as the credential code calls them. */
public final class ne {
    private ne() {
    }

    public static void m(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void a() {
        throw new NullPointerException();
    }
}
