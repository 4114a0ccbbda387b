/*
 * Drives the add/edit vehicle activity under Robolectric against the HTTP server AppTestBase
 * starts, and checks each outcome twice: on screen, and by reading the server's data back over its
 * API. Each test signs in an active account, often adds a vehicle through the API, opens the
 * screen with open or openLoaded, then acts through clicks and typed text. Saves run in the
 * background, so results are polled with waitFor. Confirmation dialogs are answered through
 * confirm.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavik.vision.ui.AddEditVehicleActivity;
import com.fensavik.vision.ui.GeofencePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The add/edit vehicle screen against the server stand-in: vehicle, tracker, alerts, zones. */
public class AddEditVehicleTest extends AppTestBase {

    /**
     * setup takes the activity through create, start and resume and makes it visible; a null id
     * leaves the extra out, which opens the screen in add mode.
     */
    private AddEditVehicleActivity open(String vehicleId) {
        Intent intent = new Intent(context, AddEditVehicleActivity.class);
        if (vehicleId != null) intent.putExtra("extra_vehicle_id", vehicleId);
        return Robolectric.buildActivity(AddEditVehicleActivity.class, intent).setup().get();
    }

    /**
     * The form fills in only after a background load, so this waits until the nickname field has
     * text; a vehicle stored with an empty nickname would time out here.
     */
    private AddEditVehicleActivity openLoaded(String vehicleId) {
        AddEditVehicleActivity activity = open(vehicleId);
        waitFor("the vehicle loaded", () -> activity.getNicknameInput().length() > 0);
        return activity;
    }

    /**
     * Returns the vehicle with this id from the account's list, or null when it is absent; any
     * HTTP or JSON error becomes an AssertionError so the method can run inside waitFor's lambdas,
     * which cannot throw checked exceptions.
     */
    private JSONObject vehicle(String token, String id) {
        try {
            JSONArray all = call("GET", "private/vehicles", token, null).getJSONArray("vehicles");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Throws ClassCastException when the id does not belong to an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Answers the newest alert dialog; if none has been shown yet, getLatestAlertDialog returns
     * null and this throws NullPointerException.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Saving a new vehicle must turn the same screen into edit mode: the id is set, the title
     * changes and the pairing section, hidden while adding, appears.
     */
    @Test
    public void addsVehicleThenEditsIt() throws Exception {
        String token = signedInActiveAccount();
        AddEditVehicleActivity activity = open(null);
        assertEquals("Add vehicle", activity.getScreenTitle().getText().toString());
        assertEquals(View.GONE, activity.getPairingSection().getVisibility());
        ViewGroup chips = activity.findViewById(R.id.categoryContainer);
        chips.findViewWithTag("TRUCK").performClick();
        type(activity, R.id.nicknameInput, "Hauler");
        type(activity, R.id.registrationInput, "MH12AB1234");
        click(activity, R.id.saveVehicleButton);
        // The save goes over the network, so the test polls until the activity holds the new id.
        waitFor("edit mode", () -> activity.vehicleId != null);
        assertEquals("Edit vehicle", activity.getScreenTitle().getText().toString());
        assertEquals(View.VISIBLE, activity.getPairingSection().getVisibility());
        String id = activity.vehicleId;
        JSONObject saved = vehicle(token, id);
        assertEquals("TRUCK", saved.getString("vehicle_type"));
        assertEquals("Hauler", saved.getString("nickname"));
        assertEquals("MH12AB1234", saved.getString("registration_number"));

        // A second save updates the same vehicle.
        type(activity, R.id.nicknameInput, "Big hauler");
        click(activity, R.id.saveVehicleButton);
        waitFor("the update", () -> "Big hauler".equals(vehicle(token, id).optString("nickname")));
        // A count of one proves the second save updated the vehicle instead of adding another.
        assertEquals(1, call("GET", "private/vehicles", token, null).getJSONArray("vehicles").length());

        // Opened again for editing, the form shows what was stored.
        AddEditVehicleActivity edit = openLoaded(id);
        assertEquals("Big hauler", edit.getNicknameInput().getText().toString());
        assertEquals("MH12AB1234", edit.getRegistrationInput().getText().toString());
        assertEquals("TRUCK", edit.getSelectedCategory().code);
        assertTrue(edit.getNicknameInput().isEnabled());
    }

    /**
     * A second account owns the vehicle and shares it with this one; the screen must then lock the
     * text fields, hide pairing and delete, and name the owner in its title.
     */
    @Test
    public void sharedVehicleIsReadOnly() throws Exception {
        signedInActiveAccount();
        // The owner signs up with its own token and is then approved with an active subscription,
        // the same state the phone's own account is put in.
        String ownerToken = call("POST", "mobile/auth/google", null, new JSONObject().put("idToken", idToken("owner@example.com", "Olga Owner"))
                .put("app", "VISION").put("signup", new JSONObject().put("role", "PRIVATE_OWNER").put("fullName", "Olga Owner").put("mobile", "5550101")))
                .getString("token");
        server.approveAccount("owner@example.com");
        server.setSubscription("owner@example.com", "ACTIVE", null);
        String id = addVehicle(ownerToken, "Olga's car", "358000000000001");
        // Shares with EMAIL, the account signed in on this phone.
        server.shareVehicle(id, EMAIL);

        AddEditVehicleActivity activity = openLoaded(id);
        assertEquals("Shared by Olga Owner", activity.getScreenTitle().getText().toString());
        assertFalse(activity.getNicknameInput().isEnabled());
        assertFalse(activity.getRegistrationInput().isEnabled());
        assertEquals(View.GONE, activity.getPairingSection().getVisibility());
        assertEquals(View.GONE, activity.getDeleteVehicleButton().getVisibility());
        // Only the picture can change, and it is kept on this phone.
        ((ViewGroup) activity.findViewById(R.id.categoryContainer)).findViewWithTag("JCB").performClick();
        click(activity, R.id.saveVehicleButton);
        assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
        // A fresh screen shows the new picture while the server keeps CAR, the type addVehicle
        // always sends, so the choice stayed on the phone.
        assertEquals("JCB", openLoaded(id).getSelectedCategory().code);
        assertEquals("CAR", vehicle(ownerToken, id).getString("vehicle_type"));
    }

    /**
     * Follows a tracker through one screen: pair with the JT808 protocol and an IMEI, show the
     * device key, unpair after confirming, then delete the vehicle and expect the screen to
     * finish.
     */
    @Test
    public void pairsTrackerShowsKeyUnpairsAndRemovesVehicle() throws Exception {
        String token = signedInActiveAccount();
        // A null IMEI leaves the vehicle unpaired, so the pairing form is shown.
        String id = addVehicle(token, "Runner", null);
        AddEditVehicleActivity activity = openLoaded(id);
        View form = activity.findViewById(R.id.pairingForm);
        assertEquals(View.VISIBLE, form.getVisibility());

        click(activity, R.id.protocolJt808);
        type(activity, R.id.imeiInput, "358000000000042");
        click(activity, R.id.pairButton);
        TextView paired = activity.findViewById(R.id.pairedDeviceText);
        // isShown needs the view and all its ancestors visible, so this waits until the paired
        // section has replaced the form.
        waitFor("the paired tracker", () -> paired.isShown());
        assertEquals("JT808 tracker · 358000000000042", paired.getText().toString());
        assertEquals("358000000000042", vehicle(token, id).getString("device_imei"));
        assertEquals("JT808", vehicle(token, id).getString("device_protocol"));

        click(activity, R.id.authKeyButton);
        waitFor("the device key", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The (?s) flag lets the trailing .* span newlines; the key must be exactly 32 upper-case
        // hexadecimal characters, then a blank line and the instructions.
        assertTrue(message, message.matches("(?s)[0-9A-F]{32}\n\nEnter this key.*"));

        click(activity, R.id.unpairButton);
        confirm();
        waitFor("the pairing form", () -> form.isShown());
        // isNull is true for a JSON null or a missing key, so either way the server no longer
        // keeps an IMEI.
        assertTrue(vehicle(token, id).isNull("device_imei"));

        click(activity, R.id.deleteVehicleButton);
        confirm();
        waitFor("the screen to close", activity::isFinishing);
        assertEquals(0, call("GET", "private/vehicles", token, null).getJSONArray("vehicles").length());
    }

    /**
     * The ignition alerts switch starts on and is saved at each click; when a save fails, the
     * switch must flip back and the server's error must show as a toast.
     */
    @Test
    public void ignitionAlertsSwitchIsSavedAndRevertsOnFailure() throws Exception {
        String token = signedInActiveAccount();
        String id = addVehicle(token, "Runner", null);
        AddEditVehicleActivity activity = openLoaded(id);
        assertTrue(activity.getIgnitionAlertsSwitch().isChecked());

        activity.getIgnitionAlertsSwitch().performClick();
        // The server returns the flag as a number, 0 once the switch has been turned off.
        waitFor("the switch saved", () -> vehicle(token, id).optInt("ignition_alerts_enabled") == 0);
        assertFalse(activity.getIgnitionAlertsSwitch().isChecked());

        // Gone from the server, the save fails and the switch goes back.
        call("POST", "private/vehicles/" + id + "/delete", token, new JSONObject());
        activity.getIgnitionAlertsSwitch().performClick();
        // The switch flips at once, before the request answers, so right after the click it reads
        // on and only reverts when the failure comes back.
        assertTrue(activity.getIgnitionAlertsSwitch().isChecked());
        waitFor("the switch reverted", () -> !activity.getIgnitionAlertsSwitch().isChecked());
        assertEquals("No such vehicle on this account.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The stored speed alert loads with a limit of 60; turning the alert on, entering 85 and
     * saving must store both on the server and confirm with a toast.
     */
    @Test
    public void savesSpeedAlert() throws Exception {
        String token = signedInActiveAccount();
        String id = addVehicle(token, "Runner", null);
        AddEditVehicleActivity activity = openLoaded(id);
        EditText limit = activity.findViewById(R.id.speedLimitInput);
        // The limit may still be empty after openLoaded, hence its own wait.
        waitFor("the stored speed alert", () -> limit.length() > 0);
        assertEquals("60", limit.getText().toString());

        // This click is expected to turn the alert on, since the stored result checked below must
        // read enabled.
        click(activity, R.id.speedAlertSwitch);
        limit.setText("85");
        click(activity, R.id.saveSpeedAlertButton);
        waitFor("the confirmation", () -> "You will be alerted above 85 km/h.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = call("GET", "private/vehicles/" + id + "/speed-alert", token, null);
        assertTrue(stored.getBoolean("enabled") && stored.getInt("limitKmh") == 85);
    }

    /**
     * With a paired tracker and one position report but no phone registered for push, the test
     * alert is not sent; the dialog lists each server check with a tick or a cross, and the button
     * stays enabled.
     */
    @Test
    public void testAlertShowsTheServerChecks() throws Exception {
        String token = signedInActiveAccount();
        String id = addVehicle(token, "Runner", "358000000000042");
        server.addFix(id, 18.52, 73.85, 0, 0, false, null);
        AddEditVehicleActivity activity = openLoaded(id);
        click(activity, R.id.testAlertButton);
        waitFor("the report", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String report = shadowOf(dialog).getMessage().toString();
        assertEquals("Test alert not sent", shadowOf(dialog).getTitle().toString());
        // GT06 comes from addVehicle, which pairs each IMEI it gets with that protocol.
        assertTrue(report, report.contains("✓ Tracker paired\n    GT06 tracker 358000000000042"));
        assertTrue(report, report.contains("✓ Tracker online"));
        assertTrue(report, report.contains("✗ Phone registered for alerts"));
        assertTrue(activity.getTestAlertButton().isEnabled());
    }

    /**
     * The add button starts the picker for a result; the test delivers the picker's reply itself,
     * then checks the zone in the list and on the server and removes it with the row's button.
     */
    @Test
    public void addsAndRemovesGeofence() throws Exception {
        String token = signedInActiveAccount();
        String id = addVehicle(token, "Runner", null);
        AddEditVehicleActivity activity = openLoaded(id);
        click(activity, R.id.addGeofenceButton);
        // Returns the next intent started for a result; if the click started none, this is null
        // and the next line throws.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GeofencePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(id, picker.getStringExtra("extra_vehicle_id"));

        // The reply carries the name, centre and radius in metres: 1500 m is listed as 1.5 km.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("name", "Home").putExtra("lat", 18.5).putExtra("lng", 73.8).putExtra("radius", 1500));
        ViewGroup list = activity.getGeofenceListContainer();
        waitFor("the zone listed", () -> shows(activity, "Home · 1.5 km radius"));
        JSONObject zone = call("GET", "private/vehicles/" + id + "/geofences", token, null).getJSONArray("geofences").getJSONObject(0);
        assertEquals(18.5, zone.getDouble("center_lat"), 1e-9);
        assertEquals(1500, zone.getInt("radius_meters"));

        // The row's second child is its remove button; the label check below guards that layout.
        View remove = ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertEquals("Remove", ((TextView) remove).getText().toString());
        remove.performClick();
        confirm();
        // The row disappears only after the server has confirmed the delete, so the container is
        // polled until it is empty.
        waitFor("the zone gone", () -> list.getChildCount() == 0);
        assertEquals(0, call("GET", "private/vehicles/" + id + "/geofences", token, null).getJSONArray("geofences").length());
    }
}
