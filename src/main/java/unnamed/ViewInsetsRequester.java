/*
 * A static helper that asks a view to have window insets dispatched again.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewInsetsRequester {
    private ViewInsetsRequester() {
    }

    public static void requestApplyInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
