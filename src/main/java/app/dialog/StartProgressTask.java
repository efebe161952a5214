package app.dialog;

import com.obvovo.components.AudioBubble;

/**
 * Moves an audio bubble's progress while it plays: every lastPosition ms the progress grows by
 * progressStep pixels, up to the bubble's width. It stops as soon as the bubble is paused.
 */
public class StartProgressTask implements Runnable {

    public final AudioBubble owner;

    public StartProgressTask(AudioBubble owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (!owner.paused && owner.progress < owner.maxProgress) {
            try {
                Thread.sleep(Math.max(1, owner.lastPosition));
            } catch (InterruptedException e) {
                return;
            }
            if (owner.paused) {
                return;
            }
            owner.progress += owner.progressStep;
            owner.playPosition = owner.progress;
            AudioBubble.updateProgressionBubble(owner, owner.progress);
            owner.drawPlayPauseProgress(owner.progress, false);
        }
    }
}
