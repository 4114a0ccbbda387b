/*
 * Holds a registered photo picker launcher; launch opens the picker with the request's media
 * filter, and the chosen item reaches the callback registered with the launcher.
 */
package unnamed;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

/** The photo picker's ActivityResultLauncher. */
public final class PickerLauncher {
    public final ActivityResultLauncher<PickVisualMediaRequest> launcher;

    public PickerLauncher(ActivityResultLauncher<PickVisualMediaRequest> launcher) {
        this.launcher = launcher;
    }

    public final void launch(PickVisualMediaRequest request) {
        launcher.launch(request);
    }
}
