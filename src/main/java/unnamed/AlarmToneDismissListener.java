/*
 * As a dismiss listener it runs however the dialog closes, by a button or by a cancel, so no way
 * out leaves a tone preview playing.
 */
package unnamed;

import android.content.DialogInterface;

import com.fensavik.vision.ui.SettingsActivity;

/** Closing the alarm tone dialog ends any tone preview. */
public final class AlarmToneDismissListener implements DialogInterface.OnDismissListener {
    public final SettingsActivity activity;

    public AlarmToneDismissListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.stopTonePreview();
    }
}
