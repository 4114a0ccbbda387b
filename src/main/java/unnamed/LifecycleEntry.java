/*
 * Mutable record pairing an int kind with a fragment, four int values, and current and target
 * lifecycle states. Both populated constructors set both states to RESUMED and differ only in the
 * addedToEnd value they set. The no-argument constructor leaves both states null.
 */
package unnamed;

public final class LifecycleEntry {
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int kind;
    public UiFragment fragment;
    public boolean addedToEnd;
    public LifecycleState state;
    public LifecycleState targetState;

    public LifecycleEntry(int kind, UiFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
        addedToEnd = false;
        targetState = state = LifecycleState.RESUMED;
    }

    public LifecycleEntry(int kind, UiFragment fragment, int flag) {
        this.kind = kind;
        this.fragment = fragment;
        addedToEnd = true;
        this.targetState = state = LifecycleState.RESUMED;
    }

    public LifecycleEntry() {}
}
