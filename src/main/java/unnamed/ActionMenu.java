package unnamed;

import android.view.Menu;

/** The menu of an action mode (appcompat's MenuBuilder): a platform Menu. */
public interface ActionMenu extends Menu {
}
