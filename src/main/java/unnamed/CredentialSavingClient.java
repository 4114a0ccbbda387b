package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Binds to the credential-saving service through the interface descriptor in i() and the action in
 * j(); both strings must match the service exactly.
 */
public final class CredentialSavingClient extends GmsClientBase {
    /**
     * e() returns this same Bundle on every call, so changes to it persist.
     */
    public final Bundle extras = new Bundle();

    public CredentialSavingClient(Context context, Looper looper, TaskHolder taskHolder, ClientCallbacks clientCallbacks, ClientCallbacks clientCallbacks2) {
        super(context, looper, 223, taskHolder, clientCallbacks, clientCallbacks2, 0);
    }

    public final Bundle e() {
        return this.extras;
    }

    public final int f() {
        return 17895000;
    }

    public final String i() {
        return "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService";
    }

    public final String j() {
        return "com.google.android.gms.auth.api.identity.service.credentialsaving.START";
    }

    public final boolean k() {
        return true;
    }

    public final boolean o() {
        return true;
    }

    /**
     * A null binder gives null. A same-process binder returns its local interface; otherwise the
     * binder is wrapped in a proxy using the same descriptor as i().
     */
    public final IInterface a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ICredentialSavingService");
        if (queryLocalInterface instanceof CredentialSavingService) {
            return (CredentialSavingService) queryLocalInterface;
        }
        return new CredentialSavingService(iBinder, "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService", 1);
    }

    public final gr[] d() {
        return DurationFormatter.FEATURES;
    }
}
