package unnamed;

/** One open level of a cascading menu: the window that shows it. */
public final class CascadingMenuInfo {
    public final ListPopup window;

    public CascadingMenuInfo(ListPopup window) {
        this.window = window;
    }
}
