/*
 * Shows and edits one vehicle's fuel settings: the sensor calibration voltages, plus a low-fuel
 * alert and a sudden-drop alert, each with an on/off switch and a percent threshold. onCreate
 * reads the vehicle id and name from the launching intent and binds every view. It attaches
 * FuelClickListener and FuelCheckedListener instances to the controls, then shows the progress bar
 * and launches a SuspendBlock in the activity's scope. showCalibration copies a FuelSettings into
 * the views and the calibration field. saveSettings launches a FuelSaveCoroutine that carries the
 * full set of values plus a callback.
 */
package com.fensavik.vision.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fensavik.vision.R;

import java.util.Locale;

import unnamed.BackendRepository;
import unnamed.BaseActivity;
import unnamed.CoroutineFunction;
import unnamed.SuspendBlock;
import unnamed.FuelCheckedListener;
import unnamed.FuelClickListener;
import unnamed.FuelSaveCoroutine;
import unnamed.FuelSettings;
import unnamed.ListUtils;
import unnamed.ScopeProvider;
import unnamed.StringUtils;

/**
 * Fuel sensor calibration (empty and full tank voltages) plus the low-fuel and sudden-drop
 * alert settings of one vehicle.
 */
public final class FuelActivity extends BaseActivity {

    public BackendRepository backendRepository;
    public String vehicleId;

    public TextView calibrationStatusText;
    public EditText emptyVoltsInput;
    public EditText fullVoltsInput;
    public Button saveCalibrationButton;

    public Switch lowAlertSwitch;
    public View lowAlertRow;
    public EditText lowPercentInput;
    public Button saveLowAlertButton;

    public Switch dropAlertSwitch;
    public View dropAlertRow;
    public EditText dropPercentInput;
    public Button saveDropAlertButton;

    public Button historyButton;
    public ProgressBar progress;

    /**
     * Initial settings are not calibrated, with five null values and two false/15 pairs;
     * showCalibration replaces them whenever it runs.
     */
    public FuelSettings calibration = new FuelSettings(
            false, null, null, null, null, null,
            false, 15,
            false, 15);
    public String vehicleName = "Vehicle";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel);

        backendRepository = new BackendRepository(this);
        // Without a vehicle id the activity finishes and returns before any view is bound, so
        // every view field stays null and no load is launched.
        String id = getIntent().getStringExtra("extra_vehicle_id");
        if (id == null) {
            finish();
            return;
        }
        vehicleId = id;
        String name = getIntent().getStringExtra("extra_vehicle_name");
        // A missing or blank name falls back to "Vehicle", which also feeds the header text below.
        vehicleName = (name == null || StringUtils.isBlank(name)) ? "Vehicle" : name;

        ((ImageButton) findViewById(R.id.backButton)).setOnClickListener(new FuelClickListener(this, 0));
        ((TextView) findViewById(R.id.vehicleNameText)).setText(vehicleName + " \u00b7 fuel");

        emptyVoltsInput = findViewById(R.id.fuelEmptyVoltsInput);
        fullVoltsInput = findViewById(R.id.fuelFullVoltsInput);
        calibrationStatusText = findViewById(R.id.fuelCalibrationStatusText);
        saveCalibrationButton = findViewById(R.id.saveFuelCalibrationButton);
        lowAlertSwitch = findViewById(R.id.fuelLowAlertSwitch);
        lowAlertRow = findViewById(R.id.fuelLowAlertRow);
        lowPercentInput = findViewById(R.id.fuelLowPercentInput);
        saveLowAlertButton = findViewById(R.id.saveFuelLowAlertButton);
        dropAlertSwitch = findViewById(R.id.fuelDropAlertSwitch);
        dropAlertRow = findViewById(R.id.fuelDropAlertRow);
        dropPercentInput = findViewById(R.id.fuelDropPercentInput);
        saveDropAlertButton = findViewById(R.id.saveFuelDropAlertButton);
        historyButton = findViewById(R.id.fuelHistoryButton);
        progress = findViewById(R.id.progress);

        // Every control uses the same listener class, given this activity and a distinct int: 0 to
        // 4 for clicks (the back button took 0) and 0 to 1 for the two switches.
        saveCalibrationButton.setOnClickListener(new FuelClickListener(this, 1));
        lowAlertSwitch.setOnCheckedChangeListener(new FuelCheckedListener(this, 0));
        saveLowAlertButton.setOnClickListener(new FuelClickListener(this, 2));
        dropAlertSwitch.setOnCheckedChangeListener(new FuelCheckedListener(this, 1));
        saveDropAlertButton.setOnClickListener(new FuelClickListener(this, 3));
        historyButton.setOnClickListener(new FuelClickListener(this, 4));

        // The spinner is made visible before the load task is launched in the activity's scope.
        progress.setVisibility(View.VISIBLE);
        ListUtils.launch(ScopeProvider.scopeOf(this), null,
                new SuspendBlock(this, null, 3), 3);
    }

    /** Reflects the given calibration state into every input and the status line. */
    public static void showCalibration(FuelActivity activity, FuelSettings cal) {
        // The field is replaced before any view is touched, so anything that reads calibration
        // afterwards sees the same object the views show.
        activity.calibration = cal;

        Double empty = cal.fuelEmptyVolts;
        // A null voltage clears the input rather than showing 0.
        activity.emptyVoltsInput.setText(empty != null ? formatVolts(empty) : "");
        Double full = cal.fuelFullVolts;
        activity.fullVoltsInput.setText(full != null ? formatVolts(full) : "");

        // There are three status texts: not calibrated, calibrated with a last percent, and
        // calibrated with no reading yet.
        if (!cal.fuelCalibrated) {
            activity.calibrationStatusText.setText("Not calibrated yet - enter both readings above once a sensor is wired.");
        } else {
            Double pct = cal.lastPercent;
            Double last = cal.lastVolts;
            if (pct != null) {
                // Math.round rounds half up, so 42.5 shows as 43%. If a percent is present but the
                // voltage is null, the text shows 0V.
                int rounded = (int) Math.round(pct);
                activity.calibrationStatusText.setText("Calibrated \u2713 - last reading " + rounded + "% (" + formatVolts(last != null ? last : 0.0) + "V)");
            } else {
                activity.calibrationStatusText.setText("Calibrated \u2713 - waiting for the first reading from the sensor.");
            }
        }

        boolean lowAlert = cal.fuelLowAlert;
        // setChecked calls the checked-change listener attached in onCreate whenever the state
        // actually changes. The row's visibility is set right after from the same flag.
        activity.lowAlertSwitch.setChecked(lowAlert);
        activity.lowAlertRow.setVisibility(lowAlert ? View.VISIBLE : View.GONE);
        activity.lowPercentInput.setText(String.valueOf(cal.fuelLowThresholdPct));

        boolean dropAlert = cal.fuelDropAlert;
        activity.dropAlertSwitch.setChecked(dropAlert);
        activity.dropAlertRow.setVisibility(dropAlert ? View.VISIBLE : View.GONE);
        activity.dropPercentInput.setText(String.valueOf(cal.dropThresholdPct));
    }

    /** 2 dp, trailing zeros trimmed - used for both the inputs' initial values and the status text. */
    public static String formatVolts(double value) {
        // Locale.US fixes '.' as the separator so the trims below find it. For example, 12.5
        // formats as "12.50" and then becomes "12.5", and 10.0 goes "10.00", then "10.", then
        // "10".
        String formatted = String.format(Locale.US, "%.2f", value);
        formatted = StringUtils.trimEnd(formatted, '0');
        return StringUtils.trimEnd(formatted, '.');
    }

    /** Saves the given fuel settings in the background; callback receives the outcome. */
    public final void saveSettings(Double emptyVolts, Double fullVolts, boolean fuelLowAlert, int fuelLowThresholdPct,
                                   boolean fuelDropAlert, int dropThresholdPct, CoroutineFunction callback) {
        // All six values plus the callback go into one FuelSaveCoroutine, so callers pass every
        // setting and not just the changed ones.
        ListUtils.launch(ScopeProvider.scopeOf(this), null,
                new FuelSaveCoroutine(this, callback, emptyVolts, fullVolts,
                        fuelLowAlert, fuelLowThresholdPct, fuelDropAlert, dropThresholdPct, null), 3);
    }
}
