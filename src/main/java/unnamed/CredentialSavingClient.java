package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

/**
 * Binds to the credential-saving service through the interface descriptor in getServiceDescriptor()
 * and the action in getStartServiceAction(); both strings must match the service exactly.
 */
public final class CredentialSavingClient extends GmsClientBase {
    /**
     * getGetServiceRequestExtraArgs() returns this same Bundle on every call, so changes to it
     * persist.
     */
    public final Bundle extras = new Bundle();

    public CredentialSavingClient(Context context, Looper looper, TaskHolder taskHolder, ClientCallbacks clientCallbacks, ClientCallbacks clientCallbacks2) {
        super(context, looper, 223, taskHolder, clientCallbacks, clientCallbacks2, 0);
    }

    public final Bundle getGetServiceRequestExtraArgs() {
        return this.extras;
    }

    public final int getMinApkVersion() {
        return 17895000;
    }

    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService";
    }

    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.identity.service.credentialsaving.START";
    }

    public final boolean getUseDynamicLookup() {
        return true;
    }

    public final boolean usesClientTelemetry() {
        return true;
    }

    /**
     * A null binder gives null. A same-process binder returns its local interface; otherwise the
     * binder is wrapped in a proxy using the same descriptor as getServiceDescriptor().
     */
    public final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ICredentialSavingService");
        if (queryLocalInterface instanceof CredentialSavingService) {
            return (CredentialSavingService) queryLocalInterface;
        }
        return new CredentialSavingService(iBinder, "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService", 1);
    }

    public final Feature[] getApiFeatures() {
        return CredentialSavingFeatures.FEATURES;
    }
}
