/*
 * Copies any Iterable into a read-only Kotlin List through CollectionsKt.toList.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static List toImmutableList(Iterable items) {
        return CollectionsKt.toList(items);
    }
}
