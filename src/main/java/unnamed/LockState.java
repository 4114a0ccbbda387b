package unnamed;

/**
 * When the app lock is due. EagleVisionApplication asks it before opening the lock screen; the
 * screen-off receiver and the lifecycle callbacks set it, an unlock clears it.
 */
public final class LockState {
    /**
     * Set while the app itself sends the user to another app (the photo picker), so coming back
     * from there does not ask for the PIN. Cleared when an activity of the app resumes again.
     */
    public static volatile boolean lockSuppressed;

    /**
     * True from the start of the process, after the screen went off and after the app left the
     * foreground; false once the PIN (or the Google account) unlocked the app, or a new PIN was
     * just chosen. It only matters while a PIN is stored.
     */
    public static volatile boolean lockDue = true;

    private LockState() {
    }
}
