/*
 * Editor action listener for the chat bar's text field that routes the keyboard's send action to
 * the chat bar's static send method.
 */
package app.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obvovo.components.ChatBar;

/**
 * The keyboard's send key sends the message, as the send button does.
 */
public class ChatBarEditorActionListener implements TextView.OnEditorActionListener {

    public final ChatBar chatBar;

    public ChatBarEditorActionListener(ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            ChatBar.sendMessage(chatBar);
            return true;
        }
        // Other actions return false so the editor keeps its default handling.
        return false;
    }
}
