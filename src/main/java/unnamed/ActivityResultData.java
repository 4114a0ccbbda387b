/*
 * Reads the result code and the Intent once, at construction; data is null when the returning
 * activity sent no Intent.
 */
package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

/** An ActivityResult as its fields. */
public final class ActivityResultData {
    public final int resultCode;
    public final Intent data;

    public ActivityResultData(ActivityResult result) {
        this.resultCode = result.getResultCode();
        this.data = result.getData();
    }
}
