package unnamed;

import com.google.android.gms.common.Feature;

/** The features the credential-saving API needs from Play services: none beyond the base. */
public final class CredentialSavingFeatures {
    public static final Feature[] FEATURES = new Feature[0];

    private CredentialSavingFeatures() {
    }
}
