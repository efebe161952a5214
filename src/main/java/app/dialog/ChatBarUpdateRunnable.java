/*
 * Wraps ChatBar.hideCancelBar in a Runnable so the cancel bar can be hidden from a posted task.
 */
package app.dialog;

import com.obvovo.components.ChatBar;

public class ChatBarUpdateRunnable implements Runnable {

    public final ChatBar chatBar;

    public ChatBarUpdateRunnable(final ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public void run() {
        ChatBar.hideCancelBar(this.chatBar);
    }
}
