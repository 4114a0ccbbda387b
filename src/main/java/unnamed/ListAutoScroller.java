package unnamed;

import android.widget.ListView;

/** Scrolls a drop-down list while a drag stays near its edge. */
public abstract class ListAutoScroller {
    public DropDownList targetView;
    public ListView listView;
    public ScrollAnimator animator;
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    /** Whether the list can still scroll in the current direction. */
    public abstract boolean shouldAnimate();
}
