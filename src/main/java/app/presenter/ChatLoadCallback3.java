/*
 * Handles the outcome of a call whose result is a Chat, for a WaveConfigurationPresenter. A
 * failure goes to the presenter's postError, and a success posts a ContactChatRunnable to the main
 * looper so that the UI work runs on the main thread.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Chat;
import com.obvovo.data.entity.ContactChat;

import app.callback.ResultCallback;

public class ChatLoadCallback3 implements ResultCallback {
    public final WaveConfigurationPresenter owner;

    public ChatLoadCallback3(WaveConfigurationPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Throwable value) {
        WaveConfigurationPresenter.postError(owner, value);
    }

    @Override
    public void onSuccess(Object result) {
        Chat savedChat = (Chat) result;
        ContactChat chat = owner.chat;
        // The runnable gets owner.chat as it reads at this moment, not the returned Chat. The cast
        // above throws ClassCastException if the result is not a Chat.
        new Handler(owner.getContext().getMainLooper()).post(new ContactChatRunnable(owner, chat));
    }
}
