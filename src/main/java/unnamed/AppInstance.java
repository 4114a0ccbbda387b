package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/** The FirebaseApp a component belongs to. */
public final class AppInstance {
    public final FirebaseApp app;
    public final Context context;

    public AppInstance(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    /** Throws IllegalStateException once the app has been deleted. */
    public void ensureActive() {
        app.getName();
    }
}
