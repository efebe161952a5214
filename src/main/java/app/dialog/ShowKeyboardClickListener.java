/*
 * On click, opens the chat text editor: it shows the editor layout, focuses the message field, and
 * asks the input method manager to show the soft keyboard for that field.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvovo.components.ChatBar;

public class ShowKeyboardClickListener implements View.OnClickListener {

    public final ChatBar chatBar;

    public ShowKeyboardClickListener(final ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public void onClick(final View view) {
        this.chatBar.chatEditorLayout.setVisibility(View.VISIBLE);
        // Focus comes first because showSoftInput acts on the view that currently has focus.
        this.chatBar.messageEdit.requestFocus();
        InputMethodManager manager = (InputMethodManager) this.chatBar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(this.chatBar.messageEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
