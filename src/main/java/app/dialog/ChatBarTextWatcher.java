package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obvovo.components.ChatBar;

/**
 * Shows the send button while the message field has text, and the record button while it is
 * empty.
 */
public class ChatBarTextWatcher implements TextWatcher {

    public final ChatBar chatBar;

    public ChatBarTextWatcher(ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean hasText = s.length() > 0;
        chatBar.sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        chatBar.micButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }
}
