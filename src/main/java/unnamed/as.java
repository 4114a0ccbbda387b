package unnamed;

import com.google.firebase.FirebaseApp;

public final class as {
    private as() {
    }

    public static FirebaseApp b() {
        return FirebaseApp.getInstance();
    }
}
