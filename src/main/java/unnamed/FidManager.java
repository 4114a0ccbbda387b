package unnamed;

import java.util.HashSet;

/** Keeps the app's installation registered and its auth token fresh (firebase-installations). */
public abstract class FidManager {
    /** Guards the stored entry. */
    public static final Object LOCK = new Object();

    public AppInstance appInstance;
    public EntryStore store;
    public Expiry expiry;
    public final Object listeners = new HashSet();
    public String cachedFid;

    public abstract InstallationEntry refreshAuthToken(InstallationEntry entry) throws FidException;

    public abstract InstallationEntry registerPending(InstallationEntry entry) throws FidException;

    public abstract void onError(Exception e);

    public abstract void onSuccess(InstallationEntry entry);

    public abstract void reset();

    /** Where the installation entry is kept. */
    public interface EntryStore {
        InstallationEntry readEntry();

        void writeEntry(InstallationEntry entry);
    }

    /** Decides when an entry's auth token must be refreshed. */
    public interface Expiry {
        boolean needsRefresh(InstallationEntry entry);
    }
}
