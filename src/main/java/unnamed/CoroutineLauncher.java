/*
 * Forwards a launch request to KotlinHelpers.launch, passing the scope, context, block and mask
 * unchanged, with no logic of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/** kotlinx launch. */
public final class CoroutineLauncher {
    private CoroutineLauncher() {
    }

    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return KotlinHelpers.launch(scope, context, block, mask);
    }
}
