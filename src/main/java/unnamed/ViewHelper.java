/*
 * Static helpers around View. Most forward tint, elevation and nested-scroll calls straight to the
 * framework methods; the rest handle window insets. setOnApplyInsets installs a bridge listener
 * that wraps the given InsetsApplyListener, or, when passed null, reinstates whatever listener is
 * stored under a fixed view tag. dispatchApplyWindowInsets calls that same tagged listener
 * directly.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public abstract class ViewHelper {
    public static void dispatchApplyWindowInsets(WindowInsets windowInsets, View view) {
        // the framework listener is kept under this view tag
        View.OnApplyWindowInsetsListener onApplyWindowInsetsListener = (View.OnApplyWindowInsetsListener) view.getTag(2131362386);
        // With no listener stored under the tag, nothing is dispatched.
        if (onApplyWindowInsetsListener != null) {
            onApplyWindowInsetsListener.onApplyWindowInsets(view, windowInsets);
        }
    }

    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static float getElevationCompat(View view) {
        return view.getElevation();
    }

    public static boolean isNestedScrollingEnabledCompat(View view) {
        return view.isNestedScrollingEnabled();
    }

    public static void setBackgroundTintList(View view, ColorStateList colorStateList) {
        view.setBackgroundTintList(colorStateList);
    }

    public static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }

    public static void setElevation(View view, float f) {
        view.setElevation(f);
    }

    public static void setOnApplyInsets(View view, final InsetsApplyListener listener) {
        // Below API 30 the given listener is also stored under a second tag; a null listener
        // stores null there and so clears it.
        if (Build.VERSION.SDK_INT < 30) {
            view.setTag(2131362378, listener);
        }
        // A null listener reinstates whatever the tag holds, which may itself be null and then
        // removes the view's listener.
        if (listener == null) {
            view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener) view.getTag(2131362386));
            return;
        }
        final View.OnApplyWindowInsetsListener wrapper = new InsetsListenerBridge(view, listener);
        view.setOnApplyWindowInsetsListener(wrapper);
    }

    public static WindowInsetsHolder computeSystemWindowInsets(View view, WindowInsetsHolder insets, Rect rect) {
        WindowInsets windowInsets = insets.toWindowInsets();
        // With platform insets, the view fills rect with the insets it consumes and the remaining
        // insets are rewrapped for the view; without them, rect is emptied and the holder is
        // returned unchanged.
        if (windowInsets != null) {
            return WindowInsetsHolder.fromWindowInsets(view.computeSystemWindowInsets(windowInsets, rect), view);
        }
        rect.setEmpty();
        return insets;
    }

    public static void stopNestedScroll(View view) {
        view.stopNestedScroll();
    }
}
