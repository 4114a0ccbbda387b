/*
 * Always throws Kotlin's UninitializedPropertyAccessException naming the lateinit property; it
 * never returns.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** kotlin Intrinsics.throwUninitializedPropertyAccessException. */
public final class NullChecks {
    private NullChecks() {
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
