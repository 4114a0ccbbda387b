package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** An ActivityResultLauncher; Q is launch. */
public class i2 {
    public final ActivityResultLauncher launcher;

    public i2(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }

    @SuppressWarnings("unchecked")
    public final void Q(Object input) {
        launcher.launch(input);
    }
}
