/*
 * Supplies app signatures to the emoji config lookup by reading them from PackageManager with
 * GET_SIGNATURES.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.emoji2.text.DefaultEmojiCompatConfig;

public final class SignatureFetcher extends DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28
{
    @Override
    public final Signature[] getSigningSignatures(final PackageManager packageManager, final String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no package with this name is installed.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    public SignatureFetcher(final int mode) {
        super();
    }
}
