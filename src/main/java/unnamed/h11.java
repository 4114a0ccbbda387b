package unnamed;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;

/** The AppUpdateManager; a is getAppUpdateInfo, b is unregisterListener. */
public final class h11 {
    public final AppUpdateManager manager;

    public h11(AppUpdateManager manager) {
        this.manager = manager;
    }

    public final a41 a() {
        return new a41(manager.getAppUpdateInfo());
    }

    public final void b(InstallStateUpdatedListener listener) {
        manager.unregisterListener(listener);
    }
}
