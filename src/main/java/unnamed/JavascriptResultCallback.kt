package unnamed

import android.webkit.ValueCallback
import com.fensavik.vision.ui.VehicleDashboardActivity

/**
 * The answer of the web map's toggleHistoryPlayback(): whether it now plays. While it plays, the
 * screen asks it again every half second (DispatchRunnable 12) so the button follows its end.
 */
class JavascriptResultCallback(private val activity: VehicleDashboardActivity) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val playing = value == "true"
        activity.historyPlaying = playing
        activity.updatePlaybackUi()
        if (playing) {
            activity.mapWebView.postDelayed(DispatchRunnable(12, activity), POLL_MS)
        }
    }

    companion object {
        const val POLL_MS = 500L
    }
}
