package unnamed

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.DashboardActivity
import com.fensavik.vision.ui.LoginActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun DashboardActivity.pollAccountStatus() = lifecycleScope.launch {
    while (true) {
        // The delay comes first, so the first check runs 30 seconds after launch. Cancelling
        // lifecycleScope ends the loop.
        delay(30_000)
        runCatching { backendRepository.fetchCurrentAccount() }.onSuccess { checkAccountStatus(it) }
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
