/*
 * Wraps WindowInsetsCompat; fromWindowInsets converts platform insets, together with the view they
 * belong to, into the compat form and copies that into a new holder.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/** Window insets as ViewHelper passes them (androidx WindowInsetsCompat). */
public final class WindowInsetsHolder extends WindowInsetsCompat {
    public WindowInsetsHolder(WindowInsetsCompat insets) {
        super(insets);
    }

    public static WindowInsetsHolder fromWindowInsets(WindowInsets insets, View view) {
        return new WindowInsetsHolder(WindowInsetsCompat.toWindowInsetsCompat(insets, view));
    }
}
