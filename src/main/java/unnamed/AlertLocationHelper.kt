package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONArray

/** ContextCompat, for its checkSelfPermission. */
typealias PermissionUtils = ContextCompat

/**
 * The stored alert inbox (prefs eagle_vision_alerts, key items: a JSON array) and the phone's
 * location, for Java (static members) and Kotlin (extensions: import them from this object) alike.
 * Every read-modify-write of the alert list holds this object's monitor.
 */
object AlertLocationHelper {
    /** The alert list's lock, under the names its Java users take. */
    @JvmField
    val instance: AlertLocationHelper = this

    @JvmField
    val alertsLock: Any = this

    /** kotlinx's Job key, for looking up a context's job. */
    @JvmField
    val jobKey: CoroutineContext.Key<Job> = Job

    @JvmStatic
    fun Context.getAlertPreferences(): SharedPreferences =
        applicationContext.getSharedPreferences("eagle_vision_alerts", Context.MODE_PRIVATE)

    /**
     * A missing or unparsable value yields an empty array instead of throwing.
     */
    @JvmStatic
    fun SharedPreferences.loadAlertItems(): JSONArray =
        try {
            JSONArray(getString("items", "[]"))
        } catch (_: Exception) {
            JSONArray()
        }

    /**
     * Callers are serialized on one class-level lock.
     * That is the object itself, the lock the other alert writers take as `instance` or
     * `alertsLock` (an instance method, so Java calls it on INSTANCE and the monitor is the
     * object, not the class).
     */
    @Synchronized
    fun Context.clearAlertItems() {
        getAlertPreferences().edit().remove("items").apply()
    }

    @SuppressLint("MissingPermission")
    suspend fun Context.awaitLocation(): Location? {
        val hasFine = PermissionUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val hasCoarse = PermissionUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        // Without either location permission, null is returned without querying any provider.
        if (!hasFine && !hasCoarse) return null

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null

        // Tried in order (fused on API 31 and later, then GPS, then network); the first fix wins.
        val providers = buildList(10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(LocationManager.FUSED_PROVIDER)
            }
            add(LocationManager.GPS_PROVIDER)
            add(LocationManager.NETWORK_PROVIDER)
        }

        for (providerName in providers) {
            // An unknown provider that throws is treated as disabled.
            val enabled = runCatching { locationManager.isProviderEnabled(providerName) }
                .getOrDefault(false)
            if (!enabled) continue

            // GPS gets 12 s, the others 6 s, so the live attempts can take about 24 s before the
            // cached fallback.
            val timeoutMs = if (providerName == LocationManager.GPS_PROVIDER) 12_000L else 6_000L
            // A timeout is swallowed here, so the next provider is tried.
            val location = runCatching {
                withTimeout(timeoutMs) {
                    // Waits for the first fix the provider delivers
                    suspendCancellableCoroutine<Location?> { continuation ->
                        val listener = object : LocationListener {
                            override fun onLocationChanged(location: Location) {
                                // One-shot: the listener is removed on its first fix.
                                locationManager.removeUpdates(this)
                                // Prevents resuming a continuation already cancelled by the timeout.
                                if (continuation.isActive) continuation.resume(location)
                            }
                        }
                        // Callbacks are delivered on the main thread.
                        locationManager.requestLocationUpdates(providerName, 0L, 0f, listener, Looper.getMainLooper())
                        // On timeout or cancellation the listener is unregistered.
                        continuation.invokeOnCancellation { locationManager.removeUpdates(listener) }
                    }
                }
            }.getOrNull()
            if (location != null) return location
        }

        // When no provider delivers a fix, a recent cached one is used instead.
        return getRecentLocation()
    }

    @SuppressLint("MissingPermission")
    fun Context.getRecentLocation(maxAgeMs: Long = 5 * 60 * 1000L): Location? {
        val hasFine = PermissionUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val hasCoarse = PermissionUtils.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (!hasFine && !hasCoarse) return null

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null
        val now = System.currentTimeMillis()
        // Only enabled providers are queried; fixes older than maxAgeMs (default 300000 ms) are
        // dropped and the newest remaining one wins.
        return locationManager.getProviders(true)
            .mapNotNull { provider -> runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull() }
            .filter { location -> now - location.time <= maxAgeMs }
            .maxByOrNull { it.time }
    }
}
