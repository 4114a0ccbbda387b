package unnamed;

/** kotlin's Result helpers for outcomes that are either a value or a {@link Failure}. */
public final class Results {
    private Results() {
    }

    /** Rethrows the exception of a Failure, unchecked as Kotlin throws it. */
    public static void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            Results.<RuntimeException>rethrow(((Failure) result).exception);
        }
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
