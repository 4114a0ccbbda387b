package unnamed

import com.fensavik.vision.ui.VehicleDashboardActivity
import kotlinx.coroutines.delay

private suspend fun VehicleDashboardActivity.runPulseAnimation() {
        var step = 0
        // Loops until the coroutine is cancelled; delay is where that cancellation takes effect.
        while (true) {
            // Cycle through three pulse frames, one every 400 ms.
            val phase = step % 3
            primaryProgress?.c(pulseFrame(40.0f, 46.0f, phase))
            secondaryProgress?.c(pulseFrame(34.0f, 40.0f, phase))
            step++
            delay(400)
        }
}
