package app.dialog;

import com.obvovo.components.AudioBubble;

/**
 * Waits for the end of an audio bubble's clip, then puts the bubble back to its start, ready to
 * play again. A pause ends the wait without a reset.
 */
public class StopProgressTask implements Runnable {

    public final AudioBubble owner;

    public StopProgressTask(AudioBubble owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            if (owner.paused) {
                return;
            }
        } while (owner.mediaPlayer != null && owner.mediaPlayer.isPlaying());
        // A finished MediaPlayer starts again from the beginning, so only the bubble is reset.
        owner.completed = true;
        owner.paused = true;
        owner.playPosition = 0;
        owner.progress = 0;
        owner.progressShown = false;
        AudioBubble.updateProgressionBubble(owner, 0);
        owner.post(owner::showPlayIcon);
    }
}
