package unnamed

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.DashboardActivity
import com.fensavik.vision.ui.LoginActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun DashboardActivity.pollAccountStatus() = lifecycleScope.launch {
    while (true) {
        // The delay comes first, so the first check runs 30 seconds after launch. Cancelling
        // lifecycleScope ends the loop.
        delay(30_000)
        runCatching { backendRepository.fetchCurrentAccount() }.onSuccess { DashboardActivity.checkAccountStatus(this@pollAccountStatus, it) }
    }
}

private fun DashboardActivity.signOut() = lifecycleScope.launch {
    // A failed clear still signs out.
    runCatching { backendRepository.clearSessionAndData() }
    startActivity(
        Intent(this@signOut, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    )
    finish()
}

/**
 * The dashboard's account watch (kind 0, the only one): the 30-second loop of pollAccountStatus.
 * The loop runs in a job of its own; this one waits on it and stops it when it is cancelled, so
 * cancelling the refreshJob ends the watch. The continuation argument is unused.
 */
class DashboardRefreshCoroutine(
    private val activity: DashboardActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    @Suppress("unused") private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val watch = activity.pollAccountStatus()
        try {
            watch.join()
        } finally {
            watch.cancel()
        }
    }
}

/**
 * Loads the account's vehicles into the list (AnimationListenerBase kind 1): rows with their card
 * colours, the empty text, the last-sync time. A failed load keeps the rows already shown; a
 * session the server no longer accepts signs out.
 */
suspend fun DashboardActivity.loadVehicles() {
    try {
        val vehicles = backendRepository.fetchVehicles()
        @Suppress("UNCHECKED_CAST")
        val items = adapter.items as java.util.ArrayList<Any?>
        items.clear()
        items.addAll(vehicles)
        adapter.lookup = vehicles.associate { it.id to ReportCache.themeFor(it) }
        adapter.notifyDataSetChanged()
        emptyMessage.text = "No vehicles yet. Tap Add vehicle to add your first one."
        emptyMessage.visibility = if (vehicles.isEmpty()) View.VISIBLE else View.GONE
        lastSyncText.text = "Last updated " + SimpleDateFormat("d MMM, h:mm a", Locale.ENGLISH).format(Date())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val message = e.message?.takeIf { it.isNotBlank() } ?: "Could not load your vehicles."
        if (message.contains("sign in again", ignoreCase = true)) {
            signOut()
            return
        }
        if (adapter.items.isEmpty()) {
            emptyMessage.text = message
            emptyMessage.visibility = View.VISIBLE
        } else {
            lastSyncText.text = "Could not refresh: $message"
        }
    } finally {
        progressBar.visibility = View.GONE
        swipeRefresh.isRefreshing = false
    }
}
