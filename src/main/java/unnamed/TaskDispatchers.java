/*
 * Holds one shared TaskDispatcher over Dispatchers.getDefault(), created when the class first
 * loads.
 */
package unnamed;

import kotlinx.coroutines.Dispatchers;

/** kotlinx Dispatchers. */
public final class TaskDispatchers {
    public static final TaskDispatcher defaultDispatcher = new TaskDispatcher(Dispatchers.getDefault());

    private TaskDispatchers() {
    }
}
