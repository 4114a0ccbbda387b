/*
 * Wraps a list of credential options kept by reference; an empty list makes the constructor throw
 * IllegalArgumentException.
 */
package unnamed;

import androidx.credentials.CredentialOption;

import java.util.List;

public final class CredentialRequest {
    public final List options;

    public CredentialRequest(List list) {
        this.options = list;
        // An empty list never produces an instance.
        if (list.isEmpty()) {
            throw new IllegalArgumentException("credentialOptions should not be empty");
        } else if (list.size() > 1) {
            if (!list.isEmpty()) {
                for (CredentialOption option : (List<CredentialOption>) list) {
                }
            }
            for (CredentialOption option : (List<CredentialOption>) this.options) {
            }
        }
    }
}
