/*
 * Gives the sign-in code short names for Credential Manager and Google ID-token types. It also
 * holds a factory for the Sign in with Google option, a bridge that lets compiled state-machine
 * code call the suspending getCredential, a shared flag and an ID-token parser. A caller builds
 * the request, calls getCredential with its own frame, and later parses the returned credential's
 * data with parseIdToken.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/* Credential Manager and Google ID-token names of the sign-in code. */

typealias CredentialResponse = GetCredentialResponse
typealias CustomCredential = androidx.credentials.CustomCredential
typealias SignInCancelledException = GetCredentialCancellationException
typealias NoAccountException = NoCredentialException
typealias PlayServicesUnavailableException = GetCredentialProviderConfigurationException
typealias CredentialProviderException = GetCredentialException
/**
 * This alias and CredentialProviderException name the same exception type, so a catch of one also
 * catches the other and the two cannot be told apart. ApiException and TokenParsingException are
 * likewise one type.
 */
typealias CredentialUnavailableException = GetCredentialException
typealias TokenParsingException = GoogleIdTokenParsingException
typealias ApiException = GoogleIdTokenParsingException

/** The Sign in with Google option for the given server client id. */
fun GoogleSignInOption(serverClientId: String) = GetSignInWithGoogleOption(serverClientId, null, null)

object CredentialCalls {
    /** CredentialManager.getCredential for a state machine: the response or COROUTINE_SUSPENDED. */
    @JvmStatic
    fun getCredential(context: Context, request: CredentialRequest, continuation: Continuation): Any? {
        @Suppress("UNCHECKED_CAST")
        val options = request.options as List<CredentialOption>
        // A new CredentialManager is created on every call. The suspend block starts on the
        // caller's continuation without interception, so a result that is ready at once is
        // returned directly; otherwise the caller is resumed later.
        return suspend { CredentialManager.create(context).getCredential(context, GetCredentialRequest(options)) }
            .startCoroutineUninterceptedOrReturn(continuation)
    }
}

object AuthHelper {
    /** Set when the lock screen's Google check matched the signed-in account. */
    @JvmField
    var googleVerified = false

    @JvmStatic
    fun parseIdToken(data: Bundle): GoogleIdTokenCredential = GoogleIdTokenCredential.createFrom(data)
}
