package unnamed;

import java.util.WeakHashMap;

/** Views mapped to their running property animators (read to initialise the view helpers). */
public final class ViewAnimatorRegistry {
    public static final WeakHashMap viewRegistry = new WeakHashMap();

    private ViewAnimatorRegistry() {
    }
}
