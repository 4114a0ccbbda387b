/*
 * Holds a registered launcher; launch requests the given permissions, and the result goes to the
 * callback registered with it.
 */
package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** The ActivityResultLauncher of a permissions request. */
public final class PermissionLauncher {
    public final ActivityResultLauncher<String[]> launcher;

    public PermissionLauncher(ActivityResultLauncher<String[]> launcher) {
        this.launcher = launcher;
    }

    public final void launch(String[] permissions) {
        launcher.launch(permissions);
    }
}
