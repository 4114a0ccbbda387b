/*
 * A CoroutineScope whose getCoroutineContext returns the context given at construction, unchanged.
 * No Job is added here, so cancellation depends on what that context already holds.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** A CoroutineScope over the given context (kotlinx ContextScope). */
public final class TaskScope implements CoroutineScope {
    private final CoroutineContext context;

    public TaskScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
