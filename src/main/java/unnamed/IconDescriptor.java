package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

/** A marker icon: the wrapped remote bitmap the maps service draws. */
public final class IconDescriptor {
    public final IObjectWrapper wrapper;

    public IconDescriptor(IObjectWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
