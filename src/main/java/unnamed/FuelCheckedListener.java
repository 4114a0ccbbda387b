package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.fensavik.vision.ui.FuelActivity;

/** Alert switches of the fuel screen: 0 low fuel, 1 sudden drop; each shows its threshold row while on. */
public final class FuelCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FuelActivity activity;
    public final int kind;

    public FuelCheckedListener(FuelActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        View row = kind == 0 ? activity.lowAlertRow : activity.dropAlertRow;
        row.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
