package unnamed;

/** The lifecycle state a fragment operation moves its fragment to (androidx Lifecycle.State). */
public enum LifecycleState {
    RESUMED
}
