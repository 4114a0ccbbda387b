package unnamed

import android.webkit.ValueCallback
import com.fensavik.vision.ui.VehicleDashboardActivity

/** The answer of the web map's isHistoryPlaying(): ask again while it plays, else show ▶. */
class HistoryStateCallback(
    private val activity: VehicleDashboardActivity,
    private val poll: Runnable,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (!activity.historyPlaying) return
        if (value == "true") {
            activity.mapWebView.postDelayed(poll, JavascriptResultCallback.POLL_MS)
        } else {
            activity.historyPlaying = false
            activity.updatePlaybackUi()
        }
    }
}
