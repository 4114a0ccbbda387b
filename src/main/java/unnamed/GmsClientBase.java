package unnamed;

import android.content.Context;
import android.os.Looper;

/** Base of a Play services client: the context and looper it binds on, and its service id. */
public abstract class GmsClientBase {
    public final Context context;
    public final Looper looper;
    public final int serviceId;

    /** The settings, the two callback registries and the flags are not kept by this base. */
    public GmsClientBase(Context context, Looper looper, int serviceId, TaskHolder settings, ClientCallbacks connectionCallbacks, ClientCallbacks failureCallbacks, int flags) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
    }
}
