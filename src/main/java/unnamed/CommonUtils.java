package unnamed;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/** Static helpers the callbacks share. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * How far a picked photo must be turned clockwise to stand upright, from its EXIF orientation;
     * 0 when it has none or cannot be read.
     */
    public static int readRotationDegrees(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                return 0;
            }
            switch (new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Throws IllegalStateException with the message when the condition does not hold. */
    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
