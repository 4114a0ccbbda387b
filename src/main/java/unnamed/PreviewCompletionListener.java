/*
 * Frees a tone preview player when playback ends.
 */
package unnamed;

import android.media.MediaPlayer;

import com.fensavik.vision.ui.SettingsActivity;

/** A tone preview that played to its end is released. */
public final class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SettingsActivity activity;

    public PreviewCompletionListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // The activity's current player goes through stopTonePreview; a player it no longer holds
        // is released here so it is still freed.
        if (activity.previewPlayer == player) {
            activity.stopTonePreview();
        } else {
            player.release();
        }
    }
}
