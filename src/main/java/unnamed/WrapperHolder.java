package unnamed;

/**
 * Holds one fragment reference, set once in the constructor.
 */
public final class WrapperHolder {
    public final UiFragment fragment;

    public WrapperHolder(UiFragment fragment) {
        this.fragment = fragment;
    }
}
