package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fensavik.vision.ui.GeofencePickerActivity;

/** Location updates of the geofence picker: each fix centres the map until a zone is placed. */
public final class GeofenceLocationListener implements LocationListener {
    public final GeofencePickerActivity activity;
    public final LocationManager locationManager;

    public GeofenceLocationListener(GeofencePickerActivity activity, LocationManager locationManager) {
        this.activity = activity;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        activity.centerMap(location.getLatitude(), location.getLongitude());
        // Once a zone is placed the map no longer follows fixes, so further updates are not needed.
        if (activity.centeredOnFix && activity.centerLatitude != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Throwable ignored) { }
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public final void onProviderEnabled(String provider) { }

    @Override
    public final void onProviderDisabled(String provider) { }
}
