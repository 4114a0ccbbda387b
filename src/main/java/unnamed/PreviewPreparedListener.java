package unnamed;

import android.media.MediaPlayer;

/** Starts a tone preview once it is prepared. */
public final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer player) {
        player.start();
    }
}
