/*
 * A Runnable that does one job on a FidManager chosen by kind: kind 0 and any unlisted kind reset
 * it, and kind 1 syncs the stored installation entry. The sync reads the entry under both the
 * static LOCK and a cross-process file lock, then registers or refreshes it outside the locks. It
 * writes the result back under the same locks, then notifies listeners, caches the FID and reports
 * success or error.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public final class FidSyncTask implements Runnable {
    public final int kind;
    public final FidManager owner;

    public FidSyncTask(FidManager fidManager, int i) {
        this.kind = i;
        this.owner = fidManager;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.reset();
                return;
            case 1:
                FidManager fidManager = this.owner;
                Object lock = FidManager.LOCK;
                InstallationEntry readEntry;
                // The entry is read under LOCK while the CrossProcessLock is held. The finally
                // releases it even if the read throws.
                synchronized (lock) {
                    AppInstance appInstance = fidManager.appInstance;
                    appInstance.ensureActive();
                    CrossProcessLock fileLock = CrossProcessLock.acquire(appInstance.context);
                    try {
                        readEntry = fidManager.store.readEntry();
                    } finally {
                        // acquire may give null, in which case only LOCK guards the read.
                        if (fileLock != null) {
                            fileLock.release();
                        }
                    }
                }
                InstallationEntry result;
                try {
                    int status = readEntry.status;
                    // Status 5 or 3 goes to registerPending; any other status is refreshed only
                    // when the expiry check asks, otherwise the task ends with nothing written or
                    // reported.
                    if (status != 5 && status != 3) {
                        if (!fidManager.expiry.needsRefresh(readEntry)) {
                            return;
                        }
                        result = fidManager.refreshAuthToken(readEntry);
                    } else {
                        result = fidManager.registerPending(readEntry);
                    }
                } catch (FidException e) {
                    fidManager.onError(e);
                    return;
                }
                synchronized (lock) {
                    AppInstance appInstance2 = fidManager.appInstance;
                    appInstance2.ensureActive();
                    CrossProcessLock fileLock = CrossProcessLock.acquire(appInstance2.context);
                    try {
                        fidManager.store.writeEntry(result);
                    } finally {
                        if (fileLock != null) {
                            fileLock.release();
                        }
                    }
                }
                // Worked example: a stored fid a with status 4 and a result fid b with status 4
                // notifies; the same fid with status 4 on both sides does not, nor does an empty
                // result fid.
                synchronized (fidManager) {
                    // A registered FID that is new or changed makes the listeners re-sync
                    boolean z = result.status == 4 && !TextUtils.isEmpty(result.fid) && (!TextUtils.equals(readEntry.fid, result.fid) || readEntry.status != 4);
                    if (z) {
                        Iterator it = ((HashSet) fidManager.listeners).iterator();
                        while (it.hasNext()) {
                            FidListener fidListener = (FidListener) it.next();
                            if (fidListener.messaging.isAutoInitEnabled()) {
                                if (Log.isLoggable("FirebaseMessaging", 3)) {
                                    Log.d("FirebaseMessaging", "FID Change detected! Triggering re-sync");
                                }
                                FirebaseMessaging firebaseMessaging = fidListener.messaging;
                                // Auto-init is checked again while holding the FirebaseMessaging
                                // monitor, since it may change between the two checks.
                                synchronized (firebaseMessaging) {
                                    if (firebaseMessaging.isAutoInitEnabled()) {
                                        firebaseMessaging.getToken();
                                    }
                                }
                            }
                        }
                    }
                }
                if (result.status == 4) {
                    String fid = result.fid;
                    synchronized (fidManager) {
                        fidManager.cachedFid = fid;
                    }
                }
                // The result is written and listeners handled before these checks, so status 5, 2
                // or 1 is stored even though the caller gets an error.
                if (result.status == 5) {
                    fidManager.onError(new FidException());
                    return;
                }
                int i = result.status;
                if (i == 2 || i == 1) {
                    fidManager.onError(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                    return;
                } else {
                    // Every other status, 4 included, counts as success.
                    fidManager.onSuccess(result);
                    return;
                }
            default:
                this.owner.reset();
                return;
        }
    }
}
