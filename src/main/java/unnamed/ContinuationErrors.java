package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * The throw helpers of the coroutine code; also, as kind 6, the profile screen's insets listener.
 */
public final class ContinuationErrors implements InsetsApplyListener {
    public final int kind;

    public ContinuationErrors(int kind) {
        this.kind = kind;
    }

    /** Kind 6: the screen's content is padded by the system bars, so nothing lies under them. */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
