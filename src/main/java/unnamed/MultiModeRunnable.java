package unnamed;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

// Posted runnable of the sign-in screen; kind 8 draws the eye to the terms row after the Terms were read.
public final class MultiModeRunnable implements Runnable {
    public final int kind;
    public final View view;

    public MultiModeRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        // Kind 8: scroll the row into view and pulse it once.
        View row = this.view;
        int top = row.getTop();
        for (ViewParent parent = row.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView) {
                ((ScrollView) parent).smoothScrollTo(0, top);
                break;
            }
            top += ((View) parent).getTop();
        }
        row.setAlpha(0.3f);
        row.animate().alpha(1f).setDuration(600L).start();
    }
}
