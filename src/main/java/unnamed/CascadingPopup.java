package unnamed;

import android.view.View;

import java.util.ArrayList;

/** A menu whose submenus open as further windows beside it, each level a CascadingMenuInfo. */
public class CascadingPopup {
    public final ArrayList showingMenus = new ArrayList();
    public View shownAnchor;

    public boolean isShowing() {
        return !showingMenus.isEmpty() && ((CascadingMenuInfo) showingMenus.get(0)).window.isShowing();
    }

    /** Closes every open level, the deepest first. */
    public void dismiss() {
        for (int i = showingMenus.size() - 1; i >= 0; i--) {
            ListPopup window = ((CascadingMenuInfo) showingMenus.get(i)).window;
            if (window.isShowing()) {
                window.dismiss();
            }
        }
    }
}
