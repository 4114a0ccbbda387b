/*
 * Binder proxy handle that passes its binder, string and int straight to the base.
 */
package unnamed;

import android.os.IBinder;

public final class MapRemoteHandle extends BinderProxyBase {
    public MapRemoteHandle(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
