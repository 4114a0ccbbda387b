package unnamed;

import android.content.Context;
import android.widget.Spinner;

/** A spinner whose drop-down is a DropdownPopup. */
public class SpinnerCompat extends Spinner {
    public DropdownPopup popup;

    public SpinnerCompat(Context context) {
        super(context);
    }

    public DropdownPopup getInternalPopup() {
        return popup;
    }
}
