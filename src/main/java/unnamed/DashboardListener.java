/*
 * Serves two dashboard hooks. A pull-to-refresh reloads through loadDashboard. A successful token
 * fetch starts a coroutine on the activity's lifecycle scope, which hands the token and repository
 * to an ActivityTaskLambda of kind 5.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensavik.vision.ui.DashboardActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
        // Skips a null or empty token. It also skips when there is no repository yet or the
        // repository holds no API token. Nothing here retries later.
        if (token == null || token.isEmpty() || repository == null || !repository.hasApiToken()) {
            return;
        }
        // The lifecycle scope cancels this job when the activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ActivityTaskLambda(repository, token, null, 5));
    }
}
