package unnamed;

import androidx.core.view.OnApplyWindowInsetsListener;

/** androidx OnApplyWindowInsetsListener. */
public interface InsetsApplyListener extends OnApplyWindowInsetsListener {
}
