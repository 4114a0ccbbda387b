/*
 * STAND-IN for Google sign-in: the Google ID-token provider behind androidx Credential Manager (Google Play
 * services), which cannot be had here. The app keeps calling the real androidx.credentials API
 * (CredentialManager.getCredential with GetSignInWithGoogleOption / GetGoogleIdOption, clearCredentialState).
 *
 * Found the way Credential Manager finds providers where the platform has no credential service: a <service> in
 * AndroidManifest.xml whose meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY names this class; the library
 * builds it with a Context. On API 34+ the library takes the platform service first whenever
 * getSystemService("credential") answers; Robolectric answers it with an inert binder that never calls back, so a
 * Robolectric run marks that service unavailable before the app starts:
 *     org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
 *
 * The account: system properties standin.google.email and standin.google.name (display name; default the email),
 * read at each request, so a test (System.setProperty) and the start command (-D...) both set them. With no email
 * set it answers NoCredentialException ("no credential"), as Google does with no account on the phone.
 * The ID token is an unsigned JWT of the form the server stand-in (stubs/server/standin/BackendStandIn.java) checks:
 *     base64url({"alg":"none","typ":"JWT"}) + "." + base64url({"iss":"standin","sub":EMAIL,"email":EMAIL,"name":NAME}) + "."
 */
package standin;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInStandIn implements CredentialProvider {

    public GoogleSignInStandIn(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String email = System.getProperty("standin.google.email", "").trim();
        boolean asksGoogle = false;
        for (CredentialOption option : request.getCredentialOptions()) {
            asksGoogle |= GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType());
        }
        if (!asksGoogle || email.isEmpty()) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account on this device.")));
            return;
        }
        String name = System.getProperty("standin.google.name", "").trim();
        if (name.isEmpty()) {
            name = email;
        }
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(email)
                .setIdToken(idToken(email, name))
                .setDisplayName(name)
                .build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Google sign-in saves no credentials.")));
    }

    /** Sign-out: nothing is remembered between requests, so there is nothing to clear. */
    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /** The unsigned token the server stand-in accepts (see the top of this file). */
    static String idToken(String email, String name) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject().put("iss", "standin").put("sub", email).put("email", email).put("name", name);
            return base64url(header) + "." + base64url(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64url(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
