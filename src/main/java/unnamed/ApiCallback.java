package unnamed;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

/** A queued Play services API call: runs against the client, reports a status or a failure. */
public abstract class ApiCallback {
    /** The call's kind in the client's queue. */
    public final int type;

    public ApiCallback(int type) {
        this.type = type;
    }

    public abstract void onStatus(Status status);

    public abstract void onFailure(Exception e);

    public abstract void onCompleted(CrossProcessLock lock, boolean z);

    public abstract void doExecute(ClientCallbacks callbacks) throws DeadObjectException;

    public abstract Feature[] getRequiredFeatures(ClientCallbacks callbacks);

    public abstract boolean isAvailable(ClientCallbacks callbacks);

    public abstract int getMinVersion(ClientCallbacks callbacks);
}
