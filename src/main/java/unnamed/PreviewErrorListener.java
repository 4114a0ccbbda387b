/*
 * On a playback error, shows a short toast and frees the player.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.fensavik.vision.ui.SettingsActivity;

/** A tone preview that cannot play says so and is released. */
public final class PreviewErrorListener implements MediaPlayer.OnErrorListener {
    public final Context context;
    public final SettingsActivity activity;

    public PreviewErrorListener(Context context, SettingsActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, "Couldn't play that tone.", 0).show();
        if (activity.previewPlayer == player) {
            activity.stopTonePreview();
        } else {
            player.release();
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
