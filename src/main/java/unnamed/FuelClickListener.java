package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fensavik.vision.ui.FuelActivity;
import com.fensavik.vision.ui.FuelHistoryActivity;

/**
 * Clicks of the fuel screen: 0 back, 1 saves the calibration, 2 the low-fuel alert, 3 the
 * sudden-drop alert, 4 opens the fuel history. A save hands this listener to saveSettings as its
 * callback, which confirms the saved section.
 */
public final class FuelClickListener implements View.OnClickListener, CoroutineFunction {
    public final FuelActivity activity;
    public final int kind;

    public FuelClickListener(FuelActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        FuelActivity activity = this.activity;
        FuelSettings saved = activity.calibration;
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1: {
                Double empty = parseVolts(activity.emptyVoltsInput);
                Double full = parseVolts(activity.fullVoltsInput);
                if (empty == null || full == null || empty.doubleValue() == full.doubleValue()) {
                    Toast.makeText(activity, "Enter both readings in volts: the sensor with the tank empty and full.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the voltages change; the alerts keep their stored values.
                activity.saveSettings(empty, full, saved.fuelLowAlert, saved.fuelLowThresholdPct,
                        saved.fuelDropAlert, saved.dropThresholdPct, this);
                return;
            }
            case 2: {
                Integer percent = parsePercent(activity.lowPercentInput);
                if (percent == null) return;
                // Null voltages leave the stored calibration unchanged.
                activity.saveSettings(null, null, activity.lowAlertSwitch.isChecked(), percent.intValue(),
                        saved.fuelDropAlert, saved.dropThresholdPct, this);
                return;
            }
            case 3: {
                Integer percent = parsePercent(activity.dropPercentInput);
                if (percent == null) return;
                activity.saveSettings(null, null, saved.fuelLowAlert, saved.fuelLowThresholdPct,
                        activity.dropAlertSwitch.isChecked(), percent.intValue(), this);
                return;
            }
            default: {
                Intent intent = new Intent(activity, FuelHistoryActivity.class);
                intent.putExtra("extra_vehicle_id", activity.vehicleId);
                intent.putExtra("extra_vehicle_name", activity.vehicleName);
                activity.startActivity(intent);
            }
        }
    }

    /** Called with the saved settings once a save succeeded. */
    @Override
    public final Object invoke(Object settings) {
        String message = kind == 1 ? "Calibration saved." : kind == 2 ? "Low fuel alert saved." : "Fuel drop alert saved.";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return kotlin.Unit.INSTANCE;
    }

    /** A positive number of volts; a comma is read as the decimal point. */
    private static Double parseVolts(EditText input) {
        try {
            double value = Double.parseDouble(input.getText().toString().trim().replace(',', '.'));
            return value > 0 && !Double.isInfinite(value) ? Double.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A whole percentage from 1 to 100, or null after telling the user. */
    private Integer parsePercent(EditText input) {
        try {
            int value = Integer.parseInt(input.getText().toString().trim());
            if (value >= 1 && value <= 100) return Integer.valueOf(value);
        } catch (NumberFormatException ignored) { }
        Toast.makeText(activity, "Enter a percentage from 1 to 100.", Toast.LENGTH_SHORT).show();
        return null;
    }
}
