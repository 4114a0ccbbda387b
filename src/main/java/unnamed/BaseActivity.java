/*
 * Gives screens two typed registration calls. Each takes the contract's inner contract, registers
 * it with the callback and wraps the launcher it gets back.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

/** The app's screens' base: AppCompatActivity; registerForResult is registerForActivityResult. */
public class BaseActivity extends AppCompatActivity {
    /**
     * Unchecked because the raw callback and contract are paired without type parameters. As with
     * any registerForActivityResult, call this before the activity is started.
     */
    @SuppressWarnings("unchecked")
    public final PickerLauncher registerForResult(ActivityResultCallback callback, PickerContract contract) {
        return new PickerLauncher(registerForActivityResult(contract.contract, callback));
    }

    @SuppressWarnings("unchecked")
    public final PermissionLauncher registerForResult(ActivityResultCallback callback, PermissionContract contract) {
        return new PermissionLauncher(registerForActivityResult(contract.contract, callback));
    }
}
