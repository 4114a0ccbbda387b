/*
 * Drives the geofence picker under Robolectric against the test server. The test creates a vehicle
 * with one fix and a saved zone called Market, then opens the picker for that vehicle. Because the
 * WebView never runs the page, the test plays its part: it fires onPageFinished itself and calls
 * the JavaScript bridge by hand. It checks that the map centres on the fix and that a search
 * recentres it. Saving is refused with no pin or a radius out of range, and a valid save finishes
 * with the zone in the result intent.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.fensavik.vision.ui.GeofencePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.GeofenceJsBridge;

/** The geofence picker: centred on the vehicle, a searched place, the tapped pin and the zone it returns. */
public class GeofenceTest extends AppTestBase {

    @Test
    public void pickerReturnsTheZone() throws Exception {
        String token = signedInActiveAccount();
        String id = addVehicle(token, "Runner", "358000000000042");
        // The first two numbers, 18.52 and 73.85, are the position that centerOn must show once
        // the page has finished.
        server.addFix(id, 18.52, 73.85, 0, 0, false, null);
        // This zone's centre, 18.6 and 73.9, is where the later search for "market" is expected to
        // move the map.
        call("POST", "private/vehicles/" + id + "/geofences", token, new org.json.JSONObject()
                .put("name", "Market").put("centerLat", 18.6).put("centerLng", 73.9).put("radiusMeters", 300));
        GeofencePickerActivity activity = Robolectric.buildActivity(GeofencePickerActivity.class,
                new Intent(context, GeofencePickerActivity.class).putExtra("extra_vehicle_id", id)).setup().get();
        WebView map = activity.findViewById(R.id.webView);
        ShadowWebView shadowMap = shadowOf(map);
        assertEquals("file:///android_asset/map/geofence_picker.html", shadowMap.getLastLoadedUrl());

        // The vehicle's position waits for the page, then centres the map.
        waitFor("the vehicle's position", () -> activity.pendingCenter != null);
        activity.radiusInput.setText("");
        // Robolectric never finishes loading the page, so the test calls onPageFinished itself;
        // this releases the pending centre as a script.
        shadowMap.getWebViewClient().onPageFinished(map, shadowMap.getLastLoadedUrl());
        assertEquals("centerOn(18.52,73.85)", shadowMap.getLastEvaluatedJavascript());

        // A search moves the map to the place found.
        ((EditText) activity.findViewById(R.id.searchInput)).setText("market");
        activity.findViewById(R.id.searchButton).performClick();
        waitFor("the place found", () -> activity.hintText.getText().toString().startsWith("Market: "));
        assertEquals("centerOn(18.6,73.9)", shadowMap.getLastEvaluatedJavascript());

        // No pin yet: nothing is returned.
        activity.findViewById(R.id.saveZoneButton).performClick();
        assertEquals("Tap the map to place the zone first.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((GeofenceJsBridge) shadowMap.getJavascriptInterface("Android")).onZonePlaced(18.53, 73.86);
        // The pin is applied asynchronously, so the test waits for centerLatitude instead of
        // asserting at once.
        waitFor("the pin", () -> activity.centerLatitude != null);
        activity.nameInput.setText("Depot");
        activity.radiusInput.setText("0.04");
        // Toggling the unit reads the same 0.04 as kilometres, which is 40 m and below the 50 m
        // floor, so the save is refused.
        activity.radiusUnitButton.performClick();
        assertEquals("km", activity.radiusUnitButton.getText().toString());
        activity.findViewById(R.id.saveZoneButton).performClick();
        assertEquals("Enter a radius from 50 m up to 100 km.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A comma decimal is accepted: "1,5" km is read as 1.5 km, which is 1500 m, and is sent to
        // the map as setRadius(1500) while typing, before any save.
        activity.radiusInput.setText("1,5");
        assertEquals("setRadius(1500)", shadowMap.getLastEvaluatedJavascript());
        activity.findViewById(R.id.saveZoneButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extras carry the name, the tapped pin rather than the searched place, and the
        // radius in metres.
        Intent zone = shadowOf(activity).getResultIntent();
        assertEquals("Depot", zone.getStringExtra("name"));
        assertEquals(18.53, zone.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(73.86, zone.getDoubleExtra("lng", 0), 1e-9);
        assertEquals(1500, zone.getIntExtra("radius", 0));
    }
}
