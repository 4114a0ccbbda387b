package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensavik.vision.ui.DashboardActivity;
import com.google.android.gms.tasks.OnSuccessListener;

// Pull-to-refresh reloads the vehicle list; the FCM token, once known, is sent to the server.
public final class DashboardListener implements SwipeRefreshLayout.OnRefreshListener, OnSuccessListener<String> {
    public final DashboardActivity activity;

    public DashboardListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadDashboard();
    }

    @Override
    public final void onSuccess(String token) {
        BackendRepository repository = this.activity.backendRepository;
        if (token == null || token.isEmpty() || repository == null || !repository.hasApiToken()) {
            return;
        }
        lo0.p(yy0.h(this.activity), null, new ActivityTaskLambda(repository, token, null, 5), 3);
    }
}
