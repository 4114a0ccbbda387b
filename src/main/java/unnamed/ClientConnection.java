package unnamed;

import com.google.android.gms.common.api.Api;

/** A Play services client's connection: the client and how to resume its queued calls. */
public abstract class ClientConnection {
    public Api.Client client;

    public abstract void resume();
}
