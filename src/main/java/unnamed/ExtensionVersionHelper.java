package unnamed;

import android.os.ext.SdkExtensions;

public final class ExtensionVersionHelper {
    private ExtensionVersionHelper() {
    }

    /** The R (API 30) SDK extension version; call only on API 30 and later. */
    public static int extensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }
}
