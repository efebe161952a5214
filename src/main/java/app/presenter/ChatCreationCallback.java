/*
 * Receives the chat-creation result for ChatPresenter and posts the matching Runnable on the main
 * looper of the presenter's context, so view updates run on the main thread whichever thread
 * delivered the result.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.request.ChatCreation;

import app.callback.ResultCallback;

public class ChatCreationCallback implements ResultCallback {

    public final ChatPresenter presenter;

    public ChatCreationCallback(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        ChatCreation response = (ChatCreation) result;
        new Handler(presenter.getContext().getMainLooper()).post(new ChatCreatedRunnable(presenter, response));
    }

    @Override
    public void onFailure(Throwable e) {
        new Handler(presenter.getContext().getMainLooper()).post(new ChatErrorRunnable(presenter, e));
    }

}
