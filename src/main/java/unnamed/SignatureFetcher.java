package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureFetcher extends AlertLocationHelper
{
    @Override
    public final Signature[] getSigningSignatures(final PackageManager packageManager, final String packageName) throws PackageManager.NameNotFoundException {
        // Flag 64 asks for signatures. Without it this field is not filled. An unknown package
        // throws NameNotFoundException.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public SignatureFetcher(final int mode) {
        super(mode);
    }
}
