package unnamed

import androidx.activity.OnBackPressedCallback
import com.fensavik.vision.ui.VehicleDashboardActivity

/** While a route is shown, the back key clears it instead of leaving the vehicle screen. */
class RouteBackCallback(private val activity: VehicleDashboardActivity) : OnBackPressedCallback(false) {
    fun setActive(active: Boolean) {
        isEnabled = active
    }

    override fun handleOnBackPressed() {
        activity.clearActiveRoute()
    }
}
