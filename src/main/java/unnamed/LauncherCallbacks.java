package unnamed;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

// Results of the dashboard's launchers: 2 the notification permission (alerts are stored whether
// or not it is granted), 3 the flexible update flow (a declined update is offered again on the
// next start).
@SuppressWarnings("rawtypes")
public final class LauncherCallbacks implements ActivityResultCallback {
    public final int kind;

    public LauncherCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        if (this.kind == 2) {
            Log.i("Dashboard", "Notification permission granted: " + result);
        } else {
            Log.i("Dashboard", "Update flow result: " + ((ActivityResult) result).getResultCode());
        }
    }
}
