/*
 * Generates random tokens from one shared SecureRandom.
 */
package unnamed;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class RandomTokenGenerator {
    public static final SecureRandom RANDOM = new SecureRandom();

    public static String generateToken() {
        // 16 random bytes are 128 bits, which encode to 22 URL-safe Base64 characters with no
        // padding or line breaks.
        byte[] bArr = new byte[16];
        RANDOM.nextBytes(bArr);
        return Base64.encodeToString(bArr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
