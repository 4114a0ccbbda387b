package unnamed;

import android.os.Binder;
import android.view.View;

/** A view handed across as a binder (gms ObjectWrapper), or held by an animation listener. */
public final class ViewWrapper extends Binder {
    public final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }
}
