package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/** Base of a Play services binder proxy: the remote binder and the interface descriptor it serves. */
public class BinderProxyBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    /** The int is the proxy's transaction base; this base does not use it. */
    public BinderProxyBase(IBinder remote, String descriptor, int transactionBase) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
