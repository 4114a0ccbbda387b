package unnamed;

import android.webkit.JavascriptInterface;

import com.fensavik.vision.ui.GeofencePickerActivity;

/**
 * The "Android" object of the picker page. The page calls onZonePlaced(lat, lng) when the pin is
 * placed or dragged; the centre is stored on the UI thread.
 */
public final class GeofenceJsBridge {
    public final GeofencePickerActivity activity;

    public GeofenceJsBridge(GeofencePickerActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void onZonePlaced(double latitude, double longitude) {
        activity.runOnUiThread(new GeofenceLocationSetter(activity, latitude, longitude));
    }
}
