package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensavik.vision.ui.GeofencePickerActivity;

/**
 * WebViewClient of the picker map; kind 0 is the only one. When the page has loaded the map is
 * ready: a centre queued before then is applied, and the typed radius is drawn.
 */
public final class GeofenceWebViewClient extends WebViewClient {
    public final GeofencePickerActivity activity;
    public final int kind;

    public GeofenceWebViewClient(GeofencePickerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        GeofencePickerActivity activity = this.activity;
        activity.mapReady = true;
        ValuePair pending = activity.pendingCenter;
        if (pending != null) {
            activity.pendingCenter = null;
            activity.centerMap(((Double) pending.getFirst()).doubleValue(), ((Double) pending.getSecond()).doubleValue());
        }
        GeofencePickerActivity.applyRadius(activity);
    }
}
