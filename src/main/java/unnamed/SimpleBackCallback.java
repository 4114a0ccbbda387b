package unnamed;

import androidx.activity.OnBackPressedCallback;

/** A back callback that does nothing: while enabled, back is blocked. */
public final class SimpleBackCallback extends OnBackPressedCallback {
    public SimpleBackCallback(boolean enabled) {
        super(enabled);
    }

    @Override
    public final void handleOnBackPressed() {
    }
}
