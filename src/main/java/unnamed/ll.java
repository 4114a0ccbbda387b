package unnamed;

/** Kotlin's DefaultConstructorMarker: the always-null last argument of a constructor with defaults. */
public final class ll {
    private ll() {
    }
}
