package unnamed;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * ActivityResultContracts by kind: 0 PickVisualMedia, 1 RequestMultiplePermissions,
 * 2 RequestPermission, 4 StartIntentSenderForResult.
 */
public class d2 {
    public final ActivityResultContract contract;

    public d2(int kind) {
        switch (kind) {
            case 0:
                contract = new ActivityResultContracts.PickVisualMedia();
                break;
            case 1:
                contract = new ActivityResultContracts.RequestMultiplePermissions();
                break;
            case 2:
                contract = new ActivityResultContracts.RequestPermission();
                break;
            case 4:
                contract = new ActivityResultContracts.StartIntentSenderForResult();
                break;
            default:
                throw new IllegalArgumentException("contract kind " + kind);
        }
    }
}
