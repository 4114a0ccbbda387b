package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/** kotlin Intrinsics (N, b, throwUninitializedProperty, areEqual) and the index checks of Guava Preconditions. */
public final class m40 {
    private m40() {
    }

    public static void N(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean b(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int checkElementIndex(int index, int size) {
        return Objects.checkIndex(index, size);
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }
}
