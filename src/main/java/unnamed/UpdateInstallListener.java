/*
 * Reacts to Play Core install state updates for an update download and, once the state reports the
 * download finished, asks the dashboard to show its update snackbar; every other status is
 * ignored.
 */
package unnamed;

import com.fensavik.vision.ui.DashboardActivity;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

// Progress of the flexible update started from the dashboard: once downloaded, offer RESTART.
public final class UpdateInstallListener implements InstallStateUpdatedListener {
    /**
     * The dashboard that shows the snackbar, kept for as long as this listener is.
     */
    public final DashboardActivity activity;

    public UpdateInstallListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            this.activity.showUpdateSnackbar();
        }
    }
}
