package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

/** AppCompatActivity; j is registerForActivityResult with the callback first. */
public class l4 extends AppCompatActivity {
    @SuppressWarnings("unchecked")
    public final i2 j(ActivityResultCallback callback, d2 contract) {
        return new i2(registerForActivityResult(contract.contract, callback));
    }
}
