package app.ui;

import com.obvovo.components.ChatBar;

/**
 * The chat bar's callbacks: it holds the chat screen, whose presenter the bar's listeners drive.
 */
public class ChatBarListener implements ChatBar.ChatBarCallbacks {

    public final ChatFragment chatFragment;

    public ChatBarListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }
}
