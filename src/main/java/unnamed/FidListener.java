package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/** Re-syncs FirebaseMessaging when the installation id changes. */
public final class FidListener {
    public final FirebaseMessaging messaging;

    public FidListener(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }
}
