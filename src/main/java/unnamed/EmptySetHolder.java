/*
 * One shared reference to kotlin's empty read-only set, fixed at class load.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

/** kotlin's empty set. */
public final class EmptySetHolder {
    public static final Set INSTANCE = SetsKt.emptySet();

    private EmptySetHolder() {
    }
}
