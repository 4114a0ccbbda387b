/*
 * Adapts the platform insets callback to the androidx one. It wraps the insets as
 * WindowInsetsCompat, passes them to the listener and unwraps the listener's result for the
 * platform.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/** Hands a view's platform insets to an InsetsApplyListener and returns what it gives back. */
public final class InsetsListenerBridge implements View.OnApplyWindowInsetsListener {
    private final View view;
    private final InsetsApplyListener listener;

    public InsetsListenerBridge(View view, InsetsApplyListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // The stored view is used instead of the callback's v, both for wrapping and for the
        // listener.
        WindowInsetsCompat result = listener.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(insets, view));
        return result.toWindowInsets();
    }
}
