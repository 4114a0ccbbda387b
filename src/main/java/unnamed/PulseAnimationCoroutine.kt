package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.VehicleDashboardActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun VehicleDashboardActivity.runPulseAnimation() {
        var step = 0
        // Loops until the coroutine is cancelled; delay is where that cancellation takes effect.
        while (true) {
            // Cycle through three pulse frames, one every 400 ms.
            val phase = step % 3
            outerPulseRing?.setSizeDp(pulseFrame(40.0f, 46.0f, phase))
            innerPulseRing?.setSizeDp(pulseFrame(34.0f, 40.0f, phase))
            step++
            delay(400)
        }
}

/** Starts the pulse of the live dot; the returned job stops it. */
fun VehicleDashboardActivity.startPulse(): Job = lifecycleScope.launch { runPulseAnimation() }

/** The ring size of a pulse frame: phase 0, 1, 2 run from min to max. */
fun pulseFrame(min: Float, max: Float, phase: Int): Float = min + (max - min) * (phase % 3) / 2f

/** A ring around the live dot, sized in dp by each pulse frame. */
class PulseRing(private val view: View) {
    fun setSizeDp(sizeDp: Float) {
        val size = (sizeDp * view.resources.displayMetrics.density).toInt()
        val params = view.layoutParams ?: return
        params.width = size
        params.height = size
        view.layoutParams = params
    }
}
