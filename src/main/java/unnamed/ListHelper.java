package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListHelper {
    private ListHelper() {
    }

    /** A read-only copy (kotlin's optimizeReadOnlyList, as toList does it). */
    public static List toReadOnlyList(List list) {
        return CollectionsKt.toList(list);
    }
}
