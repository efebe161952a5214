/*
 * Forwards a click to the static ChatBar.sendMessage with the chat bar captured at construction;
 * the clicked view is ignored.
 */
package app.dialog;

import android.view.View;

import com.obvovo.components.ChatBar;

public class ChatBarClickListener implements View.OnClickListener {


    private final ChatBar chatBar;

    public ChatBarClickListener(ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override public void onClick(View view) {
        ChatBar.sendMessage(chatBar);
    }
}
