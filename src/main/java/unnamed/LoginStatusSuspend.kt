/*
 * Extension functions on LoginActivity handle the wait for account approval. pollApprovalStatus
 * fetches the current account every ten seconds, opens the dashboard and finishes once access is
 * ACTIVE, and otherwise shows the status. A failure mentioning signing in again stops polling and
 * launches resetApprovalState, which returns the screen to the tabs.
 */
package unnamed

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.DashboardActivity
import com.fensavik.vision.ui.LoginActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun LoginActivity.resetApprovalState() {
    // Wrapped so the panel and tabs are restored even if clearing the session throws.
    runCatching { backendRepository.clearSessionAndData() }
    approvalPanel.visibility = View.GONE
    tabRow.visibility = View.VISIBLE
    switchTab(false)
}

internal suspend fun LoginActivity.pollApprovalStatus() {
    while (true) {
        runCatching { backendRepository.fetchCurrentAccount() }
            .onSuccess { user ->
                if (user != null) {
                    val access = user.accessStatus
                    if (access == "ACTIVE") {
                        approvalPending = false
                        startActivity(Intent(this@pollApprovalStatus, DashboardActivity::class.java))
                        finish()
                        return
                    }
                    updateApprovalMessage(access)
                }
            }
            .onFailure { error ->
                val message = error.message.orEmpty()
                if (message.contains("sign in again", ignoreCase = true)) {
                    approvalPollJob?.cancel()
                    approvalPending = false
                    lifecycleScope.launch { resetApprovalState() }
                    return
                }
            }
        // A null account or any other failure is retried after the same ten-second wait.
        delay(10000L)
    }
}
