package unnamed;

/**
 * Holds one fragment reference, set once in the constructor. The field shares the class name.
 */
public final class WrapperHolder {
    public final UiFragment WrapperHolder;

    public WrapperHolder(UiFragment fragment) {
        this.WrapperHolder = fragment;
    }
}
