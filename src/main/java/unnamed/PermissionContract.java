package unnamed;

import androidx.activity.result.contract.ActivityResultContracts;

/** The permissions request contract (ActivityResultContracts.RequestMultiplePermissions); its kind is always 1. */
public final class PermissionContract {
    public final ActivityResultContracts.RequestMultiplePermissions contract =
            new ActivityResultContracts.RequestMultiplePermissions();

    public PermissionContract(int kind) {
    }
}
