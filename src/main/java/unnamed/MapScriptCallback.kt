package unnamed

import android.webkit.ValueCallback
import com.fensavik.vision.ui.VehicleDashboardActivity

/**
 * The answer of the web map's setHistoryRoad(): the page has put the day's road in place of the
 * raw path and stopped its playback. A newer history load makes the answer stale.
 */
class MapScriptCallback(
    private val generation: Int,
    private val activity: VehicleDashboardActivity,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (generation != activity.historyGeneration || value != "true") return
        if (!activity.googleMapActive) {
            activity.historyPlaying = false
            activity.updatePlaybackUi()
        }
    }
}
