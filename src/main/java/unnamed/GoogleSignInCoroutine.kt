/*
 * Runs one Google sign-in attempt for LoginActivity. It gets a Google ID token, sends it to the
 * backend as a sign-up or a sign-in, then routes by the account's access status. Failures become
 * status messages: a sign-up-required error switches to the register tab, and other errors map to
 * a category, friendly text and an optional recovery action. Cancellation is rethrown, and the
 * loading state is cleared only by the attempt whose id still equals signInRequestId.
 */
package unnamed

import android.content.Intent
import com.fensavik.vision.ui.DashboardActivity
import com.fensavik.vision.ui.LoginActivity
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * A new account sends the user's name, mobile and termsVersion to the backend; an existing account
 * sends nulls for all three.
 */
internal suspend fun LoginActivity.googleSignIn(serverClientId: String, isNewAccount: Boolean, fullName: String, mobile: String, attemptId: Int) {
    var friendly = "Sign-in did not finish. Please try again."
    try {
        val verified = requestGoogleIdToken(serverClientId)
        showStatus("Google account verified. Connecting to Harbor Monitor…", showProgress = true)
        if (isNewAccount) {
            backendRepository.signInWithGoogle(verified.idToken, signup = true, fullName = fullName, mobile = mobile, termsVersion = termsVersion)
        } else {
            backendRepository.signInWithGoogle(verified.idToken, signup = false, fullName = null, mobile = null, termsVersion = null)
        }
        routeByAccountStatus()
    } catch (err: CancellationException) {
        // Rethrown first, so the broad Exception handler below never shows a coroutine
        // cancellation as a sign-in error.
        throw err
    } catch (err: SignUpRequiredException) {
        // The backend has no account for this Google identity, so the user is sent to registration
        // instead of being shown an error.
        switchTab(toRegister = true)
        showStatus("This Google account is new. Enter your details below and continue.")
    } catch (err: ApiException) {
        val text = "Google sign-in response could not be read. Please try again.".trim()
        showStatus(if (text.isNotEmpty()) text.take(220) else friendly, action = null)
    } catch (err: Exception) {
        val kind = when (err) {
            is NoAccountException -> SignInError.NO_ACCOUNT
            is SignInCancelledException -> SignInError.CANCELLED
            is PlayServicesUnavailableException -> SignInError.PLAY_SERVICES
            is CredentialProviderException -> SignInError.OTHER
            is IOException -> SignInError.NETWORK
            else -> SignInError.OTHER
        }
        // A message "timeout" gives "Google sign-in is unavailable right now (timeout). Please try
        // again."; a null message drops the parenthetical.
        val raw = if (err is CredentialProviderException) {
            "Google sign-in is unavailable right now${err.message?.let { " ($it)" } ?: ""}. Please try again."
        } else {
            err.message
        }
        friendly = when (kind) {
            SignInError.NO_ACCOUNT -> "No Google account was found on this phone. Add one, then come back and tap Continue with Google."
            SignInError.CANCELLED -> "Google sign-in was cancelled. Tap Continue with Google to try again."
            SignInError.PLAY_SERVICES -> "Google sign-in needs Google Play services, which is missing or out of date on this phone. Update it, then try again."
            SignInError.NETWORK -> "Could not reach Harbor Monitor. Check your internet connection and try again."
            // A trimmed message is capped at 220 characters; a null or blank message keeps the
            // default text set at the top.
            SignInError.OTHER -> raw?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.take(220)
                ?: friendly
        }
        showStatus(
            friendly,
            action = when (kind) {
                // Only these two categories offer a recovery action; all others get NONE.
                SignInError.NO_ACCOUNT -> ErrorAction.ADD_ACCOUNT
                SignInError.PLAY_SERVICES -> ErrorAction.UPDATE_PLAY_SERVICES
                else -> ErrorAction.NONE
            },
            isError = true,
        )
    } finally {
        // Only clear the loading state if no newer sign-in attempt has started.
        if (attemptId == signInRequestId) setGoogleLoading(false)
    }
}

/** Goes where the signed-in account's access status leads: its message, or the dashboard. */
internal suspend fun LoginActivity.routeByAccountStatus() {
    // Decide where to go next from the account's access status.
    val account = runCatching { backendRepository.fetchCurrentAccount() }.getOrNull()
    // A failed fetch yields a null account, whose null status falls to the else branch and opens
    // the dashboard.
    when (val status = account?.accessStatus) {
        "PENDING" -> showApprovalState("PENDING")
        // Not allowed in — show the matching message.
        "REJECTED", "SUSPENDED", "EXPIRED" -> showApprovalState(status)
        else -> {
            // Approved, or the status could not be checked — let them in.
            startActivity(Intent(this, DashboardActivity::class.java))
            // Finishing removes the login screen, so Back from the dashboard does not return to
            // it.
            finish()
        }
    }
}
