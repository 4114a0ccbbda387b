/*
 * STAND-IN for Google Play's in-app update service (AppUpdateManagerFactory.create), which cannot be had here.
 * The dashboard gets the app-update library's own FakeAppUpdateManager instead: it answers "no update" until a
 * test's own call sets one on the same manager, e.g.
 *     FakeAppUpdateManager play = AppUpdateStandIn.create(context);
 *     play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);   // before the dashboard starts
 *     play.userAcceptsUpdate(); play.downloadStarts(); play.downloadCompletes();   // listener -> RESTART snackbar
 * One manager per Application, so each test (a new Application) starts with no update.
 */
package standin;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public final class AppUpdateStandIn {
    private static Context owner;
    private static FakeAppUpdateManager manager;

    private AppUpdateStandIn() {
    }

    public static synchronized FakeAppUpdateManager create(Context context) {
        Context app = context.getApplicationContext();
        if (manager == null || owner != app) {
            owner = app;
            manager = new FakeAppUpdateManager(app);
        }
        return manager;
    }
}
