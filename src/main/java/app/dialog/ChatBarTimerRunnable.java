/*
 * Counts recording time. While the bar is recording, each run adds one to the shared static
 * recordingSeconds, reposts longPressTask one second later, and refreshes the time text; once
 * isRecording is false, the chain ends.
 */
package app.dialog;

import com.obvovo.components.ChatBar;

public class ChatBarTimerRunnable implements Runnable {
    public final ChatBar chatBar;

    public ChatBarTimerRunnable(final ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public void run() {
        if (this.chatBar.isRecording) {
            ChatBar.recordingSeconds++;
            chatBar.handler.removeCallbacks(chatBar.longPressTask);
            chatBar.handler.postDelayed(chatBar.longPressTask, 1000);
            chatBar.updateTimeText();
        }
    }
}
