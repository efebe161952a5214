/*
 * Blinks the chat bar's microphone while a recording press is active. Each run fades recordingMic
 * out or in over 800 ms, flips swipeEnabled to remember the direction, and reposts cancelTask
 * after the same 800 ms.
 */
package app.dialog;

import android.view.animation.AlphaAnimation;

import com.obvovo.components.ChatBar;

public class ChatBarBlinkRunnable implements Runnable {

    public final ChatBar chatBar;

    public ChatBarBlinkRunnable(final ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public void run() {
        // canceled is true between the press and the release handled by RecordTouchListener; once
        // it is cleared, nothing is reposted and the blinking stops.
        if (this.chatBar.canceled) {
            AlphaAnimation animation;

            if (this.chatBar.swipeEnabled) {
                animation = new AlphaAnimation(1.0f, 0.1f);
                this.chatBar.swipeEnabled = false;
            } else {
                animation = new AlphaAnimation(0.1f, 1.0f);
                this.chatBar.swipeEnabled = true;
            }

            animation.setDuration(800L);
            // Fill-after keeps the end alpha, so the next run starts from where this one stopped.
            animation.setFillAfter(true);

            this.chatBar.recordingMic.startAnimation(animation);

            this.chatBar.timerHandler.removeCallbacks(this.chatBar.cancelTask);
            this.chatBar.timerHandler.postDelayed(this.chatBar.cancelTask, 800L);
        }
    }
}
