/*
 * Wraps a raw IBinder as an IInterface, so code that expects an interface object gets the same
 * binder back from asBinder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderProxy implements IInterface {
    public final IBinder binder;

    public BinderProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
