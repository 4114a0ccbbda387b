package unnamed;

/** The runner an EventQueue belongs to. */
public final class TaskRunner {
}
