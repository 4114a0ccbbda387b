/*
 * Tests the vehicle dashboard and provides helpers that RouteTest reuses. MapPage records every
 * script the screen runs on its WebView, and open() launches the screen and acts out the map
 * page's load. menu(), dialog(), press() and nextPoll() drive the floating menu, the confirmation
 * dialogs and the poll clock. The tests cover the live state across a poll, engine cut-off and
 * restore through the server, cut-off refused without a suitable tracker, and parking mode arming
 * and disarming.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fensavik.vision.ui.VehicleDashboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = VehicleScreenTest.MapPage.class)
public class VehicleScreenTest extends AppTestBase {
    /**
     * A tracker IMEI; vehicles added with null instead have no tracker, and the engine test
     * depends on that.
     */
    static final String IMEI = "358000000000001";

    /** The WebView as the host sees it: every script the screen runs on the map page, in order. */
    @Implements(WebView.class)
    public static class MapPage extends ShadowWebView {
        /**
         * Each WebView shadow has its own list, so every opened screen starts with an empty one.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling through keeps the callback recorded, and answer() reads that callback.
            super.evaluateJavascript(script, callback);
        }
    }

    static List<String> scripts(VehicleDashboardActivity screen) {
        // This only works under a Config that installs MapPage; otherwise the extracted shadow is
        // not a MapPage and the cast fails.
        return ((MapPage) Shadow.extract(screen.mapWebView)).scripts;
    }

    /** Opens the vehicle screen; the host plays the map page's load (a WebView loads nothing here). */
    static VehicleDashboardActivity open(String vehicleId) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.fensavik.vision", VehicleDashboardActivity.class.getName())
                .putExtra("extra_vehicle_id", vehicleId);
        VehicleDashboardActivity screen = Robolectric.buildActivity(VehicleDashboardActivity.class, intent).setup().get();
        WebView map = screen.findViewById(R.id.mapWebView);
        // The screen must already have asked for MAP_PAGE before the load is acted out.
        assertEquals(VehicleDashboardActivity.MAP_PAGE, shadowOf(map).getLastLoadedUrl());
        // Calling the screen's own WebViewClient lets whatever it does on page load run before the
        // test goes on.
        shadowOf(map).getWebViewClient().onPageFinished(map, VehicleDashboardActivity.MAP_PAGE);
        return screen;
    }

    /** The script the screen last ran on the map page. */
    static String script(VehicleDashboardActivity screen) {
        List<String> all = scripts(screen);
        // Returns an empty string before any script has run, so polling lambdas that call
        // startsWith or equals simply read false.
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    /** The page's answer to that script. */
    static void answer(VehicleDashboardActivity screen, String value) {
        // Only the callback of the most recent script is reached, so this must follow the script
        // it answers.
        shadowOf(screen.mapWebView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /** Opens the floating menu and taps one of its buttons. */
    static void menu(VehicleDashboardActivity screen, int button) {
        screen.findViewById(R.id.fabMain).performClick();
        screen.findViewById(button).performClick();
    }

    static AlertDialog dialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title first makes a test fail at the wrong dialog instead of pressing that
        // dialog's buttons.
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void press(String title, int which) {
        dialog(title).getButton(which).performClick();
        idleFor(0);
    }

    /** The next live poll. */
    static void nextPoll() {
        // Advances the main looper by one poll interval, so a poll scheduled for then runs.
        idleFor(VehicleDashboardActivity.LIVE_POLL_MS);
    }

    JSONObject engine(String token, String id) throws Exception {
        return call("GET", "private/vehicles/" + id + "/location", token, null).getJSONObject("engine");
    }

    @Test
    public void opensForAVehicleWithFixesAndFollowsItsLiveState() throws Exception {
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", IMEI);
        server.addFix(car, 18.52, 73.85, 0, 0, false, null);  // both today, so today's route has two points
        server.addFix(car, 18.53, 73.85, 40, 90, true, null);
        VehicleDashboardActivity screen = open(car);

        waitFor("the live state", () -> shows(screen, "Ignition on · 40 km/h"));
        assertTrue(shows(screen, "Blue Car") && shows(screen, "KA018"));
        assertTrue(shows(screen, "Engine: normal") && shows(screen, "Parking mode: off"));
        // Today's fixes go to the map, then their road-snapped form.
        waitFor("today's road on the map", () -> script(screen).startsWith("setRoadRoute("));
        // The latest script is by now the road-snapped form, so the full list is searched for
        // today's fixes, sent as JSON in fix order.
        assertTrue(scripts(screen).contains("setTodayRoute([{\"lat\":18.52,\"lng\":73.85},{\"lat\":18.53,\"lng\":73.85}])"));

        server.addFix(car, 18.54, 73.85, 0, 0, false, null);
        nextPoll();
        waitFor("the next poll", () -> shows(screen, "Ignition off · 0 km/h"));
        // The third fix, at 18.54, reaches the map only after the poll.
        waitFor("the vehicle on the map", () -> script(screen).startsWith("setVehicle(18.54, 73.85, 0.0, \"CAR\""));
    }

    @Test
    public void engineCutOffAndRestoreReachTheServerAndTheScreenShowsThem() throws Exception {
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", IMEI);
        server.addFix(car, 18.52, 73.85, 0, 0, false, null);
        VehicleDashboardActivity screen = open(car);
        waitFor("the vehicle", () -> shows(screen, "Ignition off · 0 km/h"));

        menu(screen, R.id.fabEngineButton);
        assertTrue(shadowOf(dialog("Stop the engine?")).getMessage().toString().contains("slower than 20 km/h"));
        press("Stop the engine?", DialogInterface.BUTTON_POSITIVE);
        waitFor("the pending cut-off", () -> shows(screen, "Engine: cut-off pending"));
        JSONObject command = engine(token, car).getJSONObject("command");
        // Joining kind and status lets one assertion check both.
        assertEquals("CUTOFF PENDING", command.getString("kind") + " " + command.getString("status"));

        server.addFix(car, 18.52, 73.85, 0, 0, false, null);  // the tracker's next report takes it
        nextPoll();
        waitFor("the cut engine", () -> shows(screen, "Engine: cut off"));

        menu(screen, R.id.fabEngineButton);
        press("Restore the engine?", DialogInterface.BUTTON_POSITIVE);
        waitFor("the pending restore", () -> shows(screen, "Engine: restore pending"));
        server.addFix(car, 18.52, 73.85, 0, 0, false, null);
        nextPoll();
        waitFor("the restored engine", () -> shows(screen, "Engine: normal"));
        // The server's engine state confirms the restore, not just the screen text.
        assertEquals(false, engine(token, car).getBoolean("deviceCut"));
    }

    @Test
    public void engineCutOffNeedsAPairedGt06Tracker() throws Exception {
        String token = signedInActiveAccount();
        String van = addVehicle(token, "Van", null);
        // This vehicle was added with no IMEI, so it has no tracker at all.
        VehicleDashboardActivity unpaired = open(van);
        waitFor("the vehicle", () -> unpaired.vehicle != null);
        menu(unpaired, R.id.fabEngineButton);
        assertTrue(shadowOf(dialog("No tracker paired")).getMessage().toString().contains("Pair one under Edit vehicle"));

        String truck = addVehicle(token, "Truck", null);
        // Pairing a JT808 device gives the vehicle a tracker, but the screen then names that
        // protocol and declines the cut-off.
        call("POST", "private/vehicles/" + truck + "/pair-device", token,
                new JSONObject().put("deviceProtocol", "JT808").put("deviceImei", "013912345678"));
        VehicleDashboardActivity jt808 = open(truck);
        waitFor("the vehicle", () -> jt808.vehicle != null);
        menu(jt808, R.id.fabEngineButton);
        assertTrue(shadowOf(dialog("Not available")).getMessage().toString().contains("This vehicle's tracker uses JT808."));
    }

    @Test
    public void parkingModeArmsAfterTheFullScreenStepAndDisarms() throws Exception {
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", IMEI);
        server.addFix(car, 18.52, 73.85, 0, 0, false, null);
        VehicleDashboardActivity screen = open(car);
        waitFor("the vehicle", () -> shows(screen, "Ignition off · 0 km/h"));

        // The first open already lays each fan button inside the window.
        screen.findViewById(R.id.fabMain).performClick();
        // Runs 500 ms of looper time so the fan buttons settle before their positions are compared
        // with their parent's size.
        idleFor(500);
        for (View b : screen.fabActionButtons) {
            View window = (View) b.getParent();
            // The content description names the button that falls outside.
            assertTrue(b.getContentDescription().toString(), b.getX() >= 0 && b.getY() >= 0
                    && b.getX() + b.getWidth() <= window.getWidth() && b.getY() + b.getHeight() <= window.getHeight());
        }
        // The fan is still open, so the parking button is tapped directly instead of through
        // menu().
        screen.findViewById(R.id.fabParkingButton).performClick();
        press("Arm Parking mode?", DialogInterface.BUTTON_POSITIVE);
        // Android 14: the full-screen alarm needs its own grant, asked for before arming.
        press("One more step for the loudest alert", DialogInterface.BUTTON_POSITIVE);
        // The grant step opens the system settings screen for this package's full-screen intent
        // permission.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", settings.getAction());
        assertEquals("package:com.fensavik.vision", settings.getDataString());
        waitFor("armed", () -> shows(screen, "Parking mode: armed since"));
        // The server's parking state confirms the arm, not just the screen text.
        JSONObject parking = call("GET", "private/vehicles/" + car + "/location", token, null).getJSONObject("parking");
        assertTrue(parking.getBoolean("armed"));

        // Here menu() opens the fan again before the parking button is tapped.
        menu(screen, R.id.fabParkingButton);
        press("Disarm Parking mode?", DialogInterface.BUTTON_POSITIVE);
        waitFor("disarmed", () -> shows(screen, "Parking mode: off"));
        parking = call("GET", "private/vehicles/" + car + "/location", token, null).getJSONObject("parking");
        assertEquals(false, parking.getBoolean("armed"));
    }
}
