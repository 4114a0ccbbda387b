/*
 * Lets the user place a circular zone on a map page, loaded from app assets into a WebView, and
 * return that zone to the caller. Java drives the page through evaluateJavascript calls (centerOn,
 * setRadius) and exposes GeofenceJsBridge to it as "Android". mapReady gates those calls, and
 * pendingCenter holds a centre that arrives too early. The radius comes from a text field that
 * parseRadius reads in metres or kilometres according to useKilometres. Location access is
 * requested if needed; startLocationUpdates then centres on the newest last-known fix and keeps
 * listening, and saveZone validates the zone and returns the result intent.
 */
package com.fensavik.vision.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.vision.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ActivityTaskLambda;
import unnamed.AnimationListenerBase;
import unnamed.ArrayHelpers;
import unnamed.BaseActivity;
import unnamed.DoubleParser;
import unnamed.GeofenceClickListener;
import unnamed.GeofenceJsBridge;
import unnamed.GeofenceLocationListener;
import unnamed.GeofenceWebViewClient;
import unnamed.ListUtils;
import unnamed.MultiModeCallback;
import unnamed.PermissionContract;
import unnamed.PermissionLauncher;
import unnamed.RadiusTextWatcher;
import unnamed.ScopeProvider;
import unnamed.StringUtils;
import unnamed.ValuePair;

/** Map screen for picking a geofence centre and radius. */
public final class GeofencePickerActivity extends BaseActivity {
    public WebView webView;
    public TextView hintText;
    public EditText searchInput;
    public EditText nameInput;

    // Radius "knob": the user types a number and picks its unit (metres or km).
    public EditText radiusInput;
    public TextView radiusUnitButton;
    public TextView radiusRangeText;
    /**
     * parseRadius reads this flag to scale the input, and updateRadiusUnit reads it for the
     * labels.
     */
    public boolean useKilometres = false;
    /**
     * These stay null until a centre is set. saveZone refuses to save while either is null, and
     * centerMap keeps moving the map until centerLatitude is non-null.
     */
    public Double centerLatitude;
    public Double centerLongitude;
    /**
     * Holds the latest centre requested before the map was ready; each such request replaces the
     * previous one.
     */
    public ValuePair pendingCenter;
    public boolean mapReady = false;

    /**
     * Set once the map has been centred on a location; while a centre is known, later fixes no
     * longer move the map.
     */
    public boolean centeredOnFix = false;
    public GeofenceLocationListener locationListener;

    /**
     * Registered at construction, ahead of onCreate, so the launcher already exists when onCreate
     * calls launch.
     */
    public final PermissionLauncher permissionRequest = registerForResult(
            new MultiModeCallback(6, this),
            new PermissionContract(1));

    // Forwards the typed radius to the map once it is ready, if it lies within 50 m - 100 km.
    // Silent no-op on anything unparsable.
    public static void applyRadius(GeofencePickerActivity dialog) {
        // For example, "0,3" in km parses to 300 m and is sent, while "30" in metres stays 30 and
        // is dropped.
        Integer radius = dialog.parseRadius();
        if (radius == null) return;
        int r = radius.intValue();
        // Before mapReady the radius is simply dropped here; nothing is queued, unlike centerMap.
        if (!dialog.mapReady || r < 50 || r > 100000) return;
        dialog.webView.evaluateJavascript("setRadius(" + r + ")", null);
    }

    // Centres the map on the point, or queues it until the map is ready.
    // Does nothing once the map is already centred and a centre is known.
    public final void centerMap(double latitude, double longitude) {
        // If centeredOnFix is set but no centre is known yet, a new fix still recentres the map.
        if (centeredOnFix && centerLatitude != null) return;
        if (mapReady) {
            // The flag is set only when the call actually reaches the map, not when the point is
            // queued.
            centeredOnFix = true;
            // The coordinates are concatenated using Double's string form, which always uses '.',
            // so the JavaScript call stays valid in any locale.
            webView.evaluateJavascript("centerOn(" + latitude + "," + longitude + ")", null);
        } else {
            pendingCenter = new ValuePair(Double.valueOf(latitude), Double.valueOf(longitude));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_picker);

        webView = findViewById(R.id.webView);
        hintText = findViewById(R.id.hintText);
        searchInput = findViewById(R.id.searchInput);
        radiusInput = findViewById(R.id.radiusInput);
        radiusUnitButton = findViewById(R.id.radiusUnitButton);
        radiusRangeText = findViewById(R.id.radiusRangeText);
        Button searchButton = findViewById(R.id.searchButton);

        radiusUnitButton.setOnClickListener(new GeofenceClickListener(this, 0));
        // The labels are set once here so the initial unit, metres, shows before any tap.
        updateRadiusUnit();

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the map page, and the bridge is added before
        // loadUrl so the page has it when it loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new GeofenceJsBridge(this), "Android");
        webView.setWebViewClient(new GeofenceWebViewClient(this, 0));
        webView.loadUrl("file:///android_asset/map/geofence_picker.html");

        // Keep typed radius synced onto the map whenever the field changes.
        radiusInput.addTextChangedListener(new RadiusTextWatcher(this));

        searchButton.setOnClickListener(new GeofenceClickListener(this, 1));
        nameInput = findViewById(R.id.zoneNameInput);
        findViewById(R.id.saveZoneButton).setOnClickListener(new GeofenceClickListener(this, 2));

        // Ask for location access first; with it already granted, start listening right away.
        if (AnimationListenerBase.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && AnimationListenerBase.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionRequest.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            startLocationUpdates();
        }

        // Load the vehicle passed in, if any.
        String vehicleId = getIntent().getStringExtra("extra_vehicle_id");
        // With no vehicle extra, no load is launched.
        if (vehicleId != null) {
            ListUtils.launch(ScopeProvider.scopeOf(this),
                    null,
                    new ActivityTaskLambda(this, vehicleId, null, 7), 3);
        }
    }

    @Override
    public final void onDestroy() {
        // The listener exists only if startLocationUpdates got past its permission check.
        // "location" is the value of Context.LOCATION_SERVICE, and any failure while unregistering
        // is swallowed so the WebView is still torn down.
        if (locationListener != null) {
            try {
                Object locationService = getSystemService("location");
                ((LocationManager) locationService).removeUpdates(locationListener);
            } catch (Throwable ignored) { }
        }
        // The WebView is stopped and destroyed before super.onDestroy so its page and JavaScript
        // bridge are released with the activity.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    /** Result of the location permission request: starts the updates if access was granted. */
    public final void onPermissionsResult() {
        // startLocationUpdates rechecks the permissions itself, so after a denied request it just
        // returns.
        startLocationUpdates();
    }

    /**
     * Returns the zone to the caller: name (blank gives "Geofence"), lat, lng and the radius in
     * metres, with RESULT_OK. Needs a placed pin and a radius of 50 m - 100 km.
     */
    public final void saveZone() {
        if (centerLatitude == null || centerLongitude == null) {
            Toast.makeText(this, "Tap the map to place the zone first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // parseRadius has already converted km to metres, so both the 50 to 100000 check and the
        // stored extra are in metres; for example, 2 km is saved as 2000.
        Integer radius = parseRadius();
        if (radius == null || radius.intValue() < 50 || radius.intValue() > 100000) {
            Toast.makeText(this, "Enter a radius from 50 m up to 100 km.", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameInput.getText().toString().trim();
        Intent data = new Intent()
                .putExtra("name", name.isEmpty() ? "Geofence" : name)
                .putExtra("lat", centerLatitude.doubleValue())
                .putExtra("lng", centerLongitude.doubleValue())
                .putExtra("radius", radius.intValue());
        setResult(RESULT_OK, data);
        finish();
    }

    public final Integer parseRadius() {
        // Trimming the input and turning ',' into '.' accept comma decimals, so " 1,5 " becomes
        // 1.5.
        String raw = StringUtils.trim(radiusInput.getText().toString()).toString();
        String normalised = raw.replace(',', '.');
        Double parsed = DoubleParser.toDoubleOrNull(normalised);
        if (parsed == null) return null;
        double value = parsed.doubleValue();
        // Math.abs of NaN compares false and Infinity exceeds MAX_VALUE, so both return null here.
        if (!(Math.abs(value) <= Double.MAX_VALUE)) return null; // NaN / Infinity
        if (value <= 0) return null;
        // For example, 0.05 km gives 50 m, the smallest radius that applyRadius and saveZone
        // accept.
        double meters = useKilometres ? (value * 1000) : value;
        // The cap keeps the int cast below from overflowing on huge inputs; anything above 100000
        // is rejected by the callers anyway.
        long maxMeters = 10_000_000; // 10 000 km
        // Math.round rounds half up, so 49.5 m becomes 50.
        long rounded = Math.round(meters);
        if (rounded > maxMeters) rounded = maxMeters;
        return Integer.valueOf((int) rounded);
    }

    public final void startLocationUpdates() {
        // Returns silently when both permissions are missing, which also covers a denied request.
        if (AnimationListenerBase.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && AnimationListenerBase.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Object locationService = getSystemService(Context.LOCATION_SERVICE);
        LocationManager locationManager = (LocationManager) locationService;

        // Centre on the most recent fix across every enabled provider.
        Iterable allProviders = ArrayHelpers.listOf(new String[]{
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER});
        ArrayList providers = new ArrayList();
        for (Object providerObj : allProviders) {
            String provider = (String) providerObj;
            boolean enabled;
            try {
                // A provider whose enabled check throws is treated as disabled rather than failing
                // the whole method.
                enabled = locationManager.isProviderEnabled(provider);
            } catch (Throwable e) {
                enabled = false;
            }
            if (enabled) {
                providers.add(providerObj);
            }
        }
        ArrayList fixes = new ArrayList();
        for (Object providerObj : providers) {
            String provider = (String) providerObj;
            Location fix;
            try {
                // If getLastKnownLocation returns null or throws, that provider contributes no
                // fix.
                fix = locationManager.getLastKnownLocation(provider);
            } catch (Throwable e) {
                fix = null;
            }
            if (fix != null) fixes.add(fix);
        }
        // Newest fix wins.
        Location newestFix = null;
        Iterator fixIt = fixes.iterator();
        // Finds the maximum by Location.getTime by hand. A single fix is taken as is; otherwise a
        // later candidate wins only if it is strictly newer, so on a tie the GPS fix, listed
        // first, stays.
        if (fixIt.hasNext()) {
            Object first = fixIt.next();
            if (!fixIt.hasNext()) {
                newestFix = (Location) first;
            } else {
                Object newest = first;
                long newestTime = ((Location) newest).getTime();
                do {
                    Object candidate = fixIt.next();
                    long candidateTime = ((Location) candidate).getTime();
                    if (newestTime < candidateTime) {
                        newest = candidate;
                        newestTime = candidateTime;
                    }
                } while (fixIt.hasNext());
                newestFix = (Location) newest;
            }
        }
        Location best = newestFix;
        if (best != null) {
            // centerMap may only queue this point if the map has not become ready yet.
            centerMap(best.getLatitude(), best.getLongitude());
        }
        // Keep listening for fresher fixes on every enabled provider.
        locationListener = new GeofenceLocationListener(this, locationManager);
        for (Object providerObj : providers) {
            String provider = (String) providerObj;
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0.0f, locationListener);
            } catch (Throwable ignored) { }
        }
    }

    public final void updateRadiusUnit() {
        // Only the labels change here. parseRadius reads useKilometres each time it runs, so the
        // same typed number is reinterpreted: 500 becomes 500 km, which applyRadius and saveZone
        // reject.
        radiusUnitButton.setText(useKilometres ? "km" : "metres");
        radiusRangeText.setText(useKilometres
                ? "From 0.05 km up to 100 km. Tap the unit to switch to metres."
                : "From 50 m up to 100,000 m (100 km). Tap the unit to switch to km.");
    }
}
