/*
 * Animates the cancel bar from half the screen width out to the full width in 3 px steps with a 1
 * ms pause each, then discards the recording by calling stopRecording with false.
 */
package app.dialog;

import com.obvovo.components.ChatBar;

public class WaveformRunnable implements Runnable {

    public final ChatBar bar;

    public WaveformRunnable(final ChatBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {

        for (int i = bar.screenWidth / 2; i <= bar.screenWidth; i = i + 3) {
            try {
                Thread.sleep(1L);
            } catch (Exception e) {
                bar.settings.error("ChatBar", "cancel record interrupted", e);
            }
            ChatBar.updateCancelBarSize(bar, i);
        }
        // This final call reaches full width when the steps miss it; for example, a width of 1081
        // ends the loop at 1080.
        ChatBar.updateCancelBarSize(bar, bar.screenWidth);
        ChatBar.stopRecording(bar, false);
    }
}
