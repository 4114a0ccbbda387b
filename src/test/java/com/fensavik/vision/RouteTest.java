/*
 * Exercises routing on the vehicle screen while the map-page shadow records every script. The
 * first test gives the vehicle one fix and the account one geofence. It routes from a simulated
 * phone position to the vehicle, then to the geofence found through the place search, then clears
 * the route, and checks the route card and the last map script after each step. The second test
 * calls the polyline and break-index helpers directly.
 */
package com.fensavik.vision;

import static com.fensavik.vision.VehicleScreenTest.IMEI;
import static com.fensavik.vision.VehicleScreenTest.menu;
import static com.fensavik.vision.VehicleScreenTest.open;
import static com.fensavik.vision.VehicleScreenTest.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.vision.ui.VehicleDashboardActivity;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

/**
 * script() casts the WebView's shadow to MapPage, so that cast fails without this Config.
 */
@Config(shadows = VehicleScreenTest.MapPage.class)
public class RouteTest extends AppTestBase {

    /** The phone's position fix, handed to whichever provider the app is listening to. */
    void provideLocation(double lat, double lng) {
        // Waits until some provider has a registered listener, because a fix simulated earlier
        // would reach no one. The one-element array lets the lambda hand the provider out; if
        // several providers have listeners, the last one listed wins.
        ShadowLocationManager gps = shadowOf(context.getSystemService(LocationManager.class));
        String[] provider = new String[1];
        waitFor("a location request", () -> {
            for (String p : context.getSystemService(LocationManager.class).getAllProviders()) {
                if (!gps.getLocationUpdateListeners(p).isEmpty()) provider[0] = p;
            }
            return provider[0] != null;
        });
        Location here = new Location(provider[0]);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        gps.simulateLocation(here);
    }

    /**
     * Opens the floating menu's route button and taps an item of the list dialog that follows,
     * chosen by its position.
     */
    static void routeMenu(VehicleDashboardActivity screen, int item) {
        menu(screen, R.id.fabRouteButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void routesToTheVehicleAndToASearchedPlaceThenClears() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", IMEI);
        server.addFix(car, 18.53, 73.85, 0, 0, false, null);
        // This geofence is the one result the search for "home" must find, and its centre becomes
        // the destination.
        call("POST", "private/vehicles/" + car + "/geofences", token,
                new JSONObject().put("name", "Home Office").put("centerLat", 18.60).put("centerLng", 73.90).put("radiusMeters", 200));
        VehicleDashboardActivity screen = open(car);
        waitFor("the vehicle", () -> shows(screen, "Ignition off · 0 km/h"));

        routeMenu(screen, 1);  // Route from me to the vehicle
        provideLocation(18.50, 73.85);
        waitFor("the route card", () -> screen.routeCard.getVisibility() == View.VISIBLE);
        assertEquals("To Blue Car", screen.routeTitleText.getText().toString());
        assertEquals("3.3 km · 4 min", screen.routeSummaryText.getText().toString());
        // After the quoted first argument come 6 and the phone's position. The three trailing
        // nulls sit where the next route puts the place's latitude, longitude and name.
        assertTrue(script(screen).matches("showRoute\\(\".*\", 6, 18.5, 73.85, null, null, null\\)"));

        routeMenu(screen, 2);  // Route from me to a place…
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_query)).setText("home");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = search.findViewById(R.id.lv_results);
        waitFor("the search results", () -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        provideLocation(18.50, 73.85);
        waitFor("the route to the place", () -> screen.routeTitleText.getText().toString().equals("To Home Office"));
        assertTrue(script(screen).endsWith(", 6, 18.5, 73.85, 18.6, 73.9, \"Home Office\")"));
        assertTrue(!search.isShowing() && screen.routeCard.getVisibility() == View.VISIBLE);

        routeMenu(screen, 3);  // Clear the route
        assertEquals(View.GONE, screen.routeCard.getVisibility());
        assertEquals("clearRoute()", script(screen));
        // Clearing also drops the screen's active route, not only the card and the map line.
        assertEquals(null, screen.activeRoute);
    }

    @Test
    public void polylinesDecodeAtBothPrecisionsAndBreaksFitThePath() {
        // Google's documented example: (38.5, -120.2), (40.7, -120.95), (43.252, -126.453).
        List<LatLng> p5 = VehicleDashboardActivity.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@", 1e5);
        assertEquals(3, p5.size());
        assertEquals(40.7, p5.get(1).latitude, 1e-9);
        assertEquals(-120.95, p5.get(1).longitude, 1e-9);
        assertEquals(43.252, p5.get(2).latitude, 1e-9);
        assertEquals(-126.453, p5.get(2).longitude, 1e-9);
        // The same text at 1e6 divides the same integers by ten times more, so -126.453 reads as
        // -12.6453.
        List<LatLng> p6 = VehicleDashboardActivity.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@", 1e6);
        assertEquals(-12.6453, p6.get(2).longitude, 1e-9);
        // A cut-off text keeps only the whole points before the cut.
        assertEquals(2, VehicleDashboardActivity.decodePolyline("_p~iF~ps|U_ulLnnqC_mqN", 1e5).size());
        // An empty text yields an empty list rather than an error.
        assertEquals(0, VehicleDashboardActivity.decodePolyline("", 1e5).size());

        // Break indices: only those inside the path (a break at 0 or past the end starts nothing), once, in order.
        assertEquals(List.of(2, 5), VehicleDashboardActivity.breakIndicesInside(6, List.of(5, 0, 2, 9, 2, -1, 6)));
        // A one-point path has no inside index, so even 1 is dropped.
        assertEquals(List.of(), VehicleDashboardActivity.breakIndicesInside(1, List.of(1)));
    }
}
