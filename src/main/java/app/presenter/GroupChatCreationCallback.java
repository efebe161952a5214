/*
 * Handles a chat-creation result for WavePresenter: success tracks the chat, drops its wave from
 * the list and posts ChatCreatedTask; failure posts ChatErrorTask.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.request.ChatCreation;

import app.callback.ResultCallback;

public class GroupChatCreationCallback implements ResultCallback {

    public final WavePresenter presenter;

    public GroupChatCreationCallback(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        ChatCreation response = (ChatCreation) result;
        presenter.settings.trackChatCreated();
        // This runs on the delivering thread before the post; the chat id as text is the key given
        // to removeWave, so id 42 removes "42".
        presenter.listPresenter.removeWave(String.valueOf(response.getId()));
        new Handler(presenter.getContext().getMainLooper()).post(new ChatCreatedTask(presenter, response));
    }

    @Override
    public void onFailure(Throwable e) {
        new Handler(presenter.getContext().getMainLooper()).post(new ChatErrorTask(presenter, e));
    }

}
