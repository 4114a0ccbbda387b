package unnamed

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.fensavik.vision.service.ParkingAlarmService

/** Set once this process has logged out (BackendRepository.clearSessionAndData). */
@Volatile
var isLoggedOut: Boolean = false

/** The app's vehicle alerts on this phone, and the guard against repeated login redirects. */
object VehicleAlertManager {
    /** Guards [lastLoginRedirectAt]. */
    @JvmField
    val loginRedirectLock = Any()

    /** elapsedRealtime of the last redirect to the login screen for a blocked account; 0 before the first. */
    @JvmField
    var lastLoginRedirectAt: Long = 0L

    /**
     * At logout: empties the local alert inbox, removes the app's notifications and stops a
     * ringing parking alarm, so nothing of the signed-out account stays on the phone.
     */
    @JvmStatic
    fun destroyAllVehicleAlerts(context: Context) {
        with(AlertLocationHelper) { context.clearAlertItems() }
        context.getSystemService(NotificationManager::class.java)?.cancelAll()
        context.stopService(Intent(context, ParkingAlarmService::class.java))
    }
}
