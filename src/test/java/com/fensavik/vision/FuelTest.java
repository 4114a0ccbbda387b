/*
 * Drives the fuel settings screen and the fuel history screen under Robolectric against the shared
 * test server. Each test sets token and vehicleId first; open() then builds FuelActivity for that
 * vehicle and waits until its progress view hides, and stored() reads the settings straight from
 * the server to check what a save wrote. save() clicks a button and waits for the toast that
 * follows, which marks the request as finished.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.fensavik.vision.ui.FuelActivity;
import com.fensavik.vision.ui.FuelHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fuel settings (calibration, both alerts) and the fuel history of a day. */
public class FuelTest extends AppTestBase {

    /**
     * Set at the start of each test; open() and stored() read them, so they must be set first.
     */
    private String token;
    private String vehicleId;

    private FuelActivity open() {
        FuelActivity activity = Robolectric.buildActivity(FuelActivity.class, new Intent(context, FuelActivity.class)
                .putExtra("extra_vehicle_id", vehicleId).putExtra("extra_vehicle_name", "Runner")).setup().get();
        // The progress view hides once the settings have loaded.
        waitFor("the settings", () -> activity.progress.getVisibility() == View.GONE);
        return activity;
    }

    private JSONObject stored() throws Exception {
        return call("GET", "private/vehicles/" + vehicleId + "/fuel-settings", token, null);
    }

    private static void save(FuelActivity activity, View button, String toast) {
        button.performClick();
        // ShadowToast keeps the latest toast's text, so the wait ends when this save's message is
        // shown.
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadsCalibratesAndSavesBothAlerts() throws Exception {
        token = signedInActiveAccount();
        vehicleId = addVehicle(token, "Runner", "358000000000042");
        // A 2.5 V reading before any calibration leaves the status uncalibrated.
        server.addFuelReading(vehicleId, 2.5, null);
        FuelActivity activity = open();
        assertEquals("Not calibrated yet - enter both readings above once a sensor is wired.", activity.calibrationStatusText.getText().toString());
        assertEquals(View.GONE, activity.lowAlertRow.getVisibility());

        // The comma in "0,5" is taken as a decimal point: the server stores 0.5.
        activity.emptyVoltsInput.setText("0,5");
        activity.fullVoltsInput.setText("4.5");
        save(activity, activity.saveCalibrationButton, "Calibration saved.");
        // (2.5 − 0.5) / (4.5 − 0.5) = 50 %.
        assertEquals("Calibrated ✓ - last reading 50% (2.5V)", activity.calibrationStatusText.getText().toString());

        // The low-alert row shows only while its switch is on.
        activity.lowAlertSwitch.performClick();
        assertEquals(View.VISIBLE, activity.lowAlertRow.getVisibility());
        activity.lowPercentInput.setText("20");
        save(activity, activity.saveLowAlertButton, "Low fuel alert saved.");
        activity.dropAlertSwitch.performClick();
        activity.dropPercentInput.setText("30");
        save(activity, activity.saveDropAlertButton, "Fuel drop alert saved.");

        JSONObject s = stored();
        assertEquals(0.5, s.getDouble("emptyVolts"), 1e-9);
        assertEquals(4.5, s.getDouble("fullVolts"), 1e-9);
        assertTrue(s.getBoolean("lowAlertEnabled"));
        assertEquals(20, s.getInt("lowAlertPercent"));
        assertTrue(s.getBoolean("dropAlertEnabled"));
        assertEquals(30, s.getInt("dropAlertPercent"));

        // A failed save tells why and puts the stored values back on the screen.
        server.refuseChanges("The server cannot store this now.");
        // The switch was on, so this click turns it off; the refused save then brings back the
        // stored on and 20.
        activity.lowAlertSwitch.performClick();
        activity.lowPercentInput.setText("45");
        save(activity, activity.saveLowAlertButton, "The server cannot store this now.");
        waitFor("the stored values", () -> activity.lowAlertSwitch.isChecked());
        assertEquals("20", activity.lowPercentInput.getText().toString());
        assertEquals(View.VISIBLE, activity.lowAlertRow.getVisibility());

        // Opened again, the screen shows what was stored.
        FuelActivity again = open();
        // A second screen on the same vehicle loads from the server, not from the first one.
        assertEquals("0.5", again.emptyVoltsInput.getText().toString());
        assertEquals("4.5", again.fullVoltsInput.getText().toString());
        assertTrue(again.lowAlertSwitch.isChecked());
        assertEquals("30", again.dropPercentInput.getText().toString());
    }

    @Test
    public void historyListsTheDaysReadings() throws Exception {
        token = signedInActiveAccount();
        vehicleId = addVehicle(token, "Runner", "358000000000042");
        // Calibration written straight to the server: 0.5 V empty, 4.5 V full.
        call("POST", "private/vehicles/" + vehicleId + "/fuel-settings", token, new JSONObject()
                .put("emptyVolts", 0.5).put("fullVolts", 4.5));
        String today = FuelHistoryActivity.todayDate();
        server.addFuelReading(vehicleId, 2.5, today + " 07:30:00");
        // Two readings today and one on another day; 2.5 V gives 50 % and 2.1 V gives (2.1 − 0.5)
        // / 4 = 40 %.
        server.addFuelReading(vehicleId, 2.1, today + " 08:15:00");
        server.addFuelReading(vehicleId, 3.0, "2025-06-01 09:00:00");

        FuelActivity fuel = open();
        fuel.historyButton.performClick();
        // The intent the history button started is replayed to build FuelHistoryActivity with the
        // same extras.
        Intent intent = shadowOf(fuel).getNextStartedActivity();
        FuelHistoryActivity history = Robolectric.buildActivity(FuelHistoryActivity.class, intent).setup().get();
        waitFor("the readings", () -> history.progress.getVisibility() == View.GONE);
        assertTrue(shows(history, "Runner · fuel history"));
        assertEquals("Today", history.dateButton.getText().toString());
        assertEquals(2, history.listContainer.getChildCount());
        assertTrue(shows(history, "07:30"));
        assertTrue(shows(history, "50%  ·  2.5V"));
        assertTrue(shows(history, "08:15"));
        assertTrue(shows(history, "40%  ·  2.1V"));

        history.dateButton.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May; the day picked has no readings.
        dialog.updateDate(2025, 4, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the empty day", () -> history.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("No fuel readings for this day.", history.emptyText.getText().toString());
        assertEquals("31 May 2025", history.dateButton.getText().toString());
        // The earlier day's rows are cleared, not kept below the empty text.
        assertEquals(0, history.listContainer.getChildCount());
        assertFalse(shows(history, "07:30"));
    }
}
