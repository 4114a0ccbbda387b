/*
 * Holds its task runner plus a task list that starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class EventQueue {
    public final TaskRunner taskRunner;
    public final ArrayList tasks = new ArrayList();

    public EventQueue(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }
}
