package unnamed;

import androidx.activity.result.contract.ActivityResultContracts;

/** The photo picker contract (ActivityResultContracts.PickVisualMedia); its kind is always 0. */
public final class PickerContract {
    public final ActivityResultContracts.PickVisualMedia contract = new ActivityResultContracts.PickVisualMedia();

    public PickerContract(int kind) {
    }
}
