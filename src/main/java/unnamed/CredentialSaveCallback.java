/*
 * Runs one call against the client's registry and reports its outcome through a TaskSource:
 * finishRemove sets a false result when the registry holds nothing under the null key, and
 * doExecute turns remote failures into a Status-wrapped exception on the same task. The feature,
 * availability and version queries read the same registry entry.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialSaveCallback extends ApiCallback {
    public final TaskSource taskSource;

    public CredentialSaveCallback(TaskSource taskSource2) {
        super(4);
        this.taskSource = taskSource2;
    }

    @Override
    public final void onStatus(Status status) {
        StatusException statusException = new StatusException(status);
        this.taskSource.setException(statusException);
    }

    @Override
    public final void onFailure(Exception e) {
        this.taskSource.setException(e);
    }

    @Override
    public final void onCompleted(CrossProcessLock lock, boolean z) {
    }

    @Override
    public final void doExecute(ClientCallbacks callbacks) throws DeadObjectException {
        try {
            finishRemove(callbacks);
        } catch (DeadObjectException e) {
            onStatus(StatusConverter.toStatus(e));
            throw e;
        } catch (RemoteException e2) {
            onStatus(StatusConverter.toStatus(e2));
        } catch (RuntimeException e3) {
            this.taskSource.setException(e3);
        }
    }

    @Override
    public final Feature[] getRequiredFeatures(ClientCallbacks callbacks) {
        if (callbacks.registry.get(null) == null) {
            return null;
        }
        Intrinsics.throwJavaNpe();
        return null;
    }

    @Override
    public final boolean isAvailable(ClientCallbacks callbacks) {
        if (callbacks.registry.get(null) == null) {
            return false;
        }
        Intrinsics.throwJavaNpe();
        return false;
    }

    @Override
    public final int getMinVersion(ClientCallbacks callbacks) {
        if (callbacks.registry.get(null) == null) {
            return -1;
        }
        Intrinsics.throwJavaNpe();
        return 0;
    }

    /**
     * A null from remove completes the task with false; a non-null entry reaches throwJavaNpe
     * instead.
     */
    public final void finishRemove(ClientCallbacks callbacks) throws RemoteException {
        if (callbacks.registry.remove(null) == null) {
            this.taskSource.setResult(Boolean.FALSE);
            return;
        }
        Intrinsics.throwJavaNpe();
    }
}
