package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    /**
     * Kept so callers can inspect the status.
     */
    public final Status status;

    public StatusException(Status status) {
        // Message is "<status code>: <status message>", with an empty message when none is set
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }
}
