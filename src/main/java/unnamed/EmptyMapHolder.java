/*
 * One shared reference to kotlin's empty read-only map, fixed at class load.
 */
package unnamed;

import java.util.Map;

import kotlin.collections.MapsKt;

/** kotlin's empty map. */
public final class EmptyMapHolder {
    public static final Map INSTANCE = MapsKt.emptyMap();

    private EmptyMapHolder() {
    }
}
