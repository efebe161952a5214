/*
 * Loops the welcome video: each time playback completes, it restarts the player currently held in
 * WelcomeView.mediaPlayer and does nothing if that field is null.
 */
package app.ui;

import android.media.MediaPlayer;

public class LoopCompletionListener implements MediaPlayer.OnCompletionListener {

    public final WelcomeView welcomeView;

    public LoopCompletionListener(final WelcomeView welcomeView) {
        this.welcomeView = welcomeView;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (welcomeView.mediaPlayer != null) {
            welcomeView.mediaPlayer.start();
        }
    }
}
