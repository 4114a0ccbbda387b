package unnamed;

import android.os.IBinder;

/** Proxy of the remote credential-saving service. */
public final class CredentialSavingService extends BinderProxyBase {
    public CredentialSavingService(IBinder remote, String descriptor, int transactionBase) {
        super(remote, descriptor, transactionBase);
    }
}
