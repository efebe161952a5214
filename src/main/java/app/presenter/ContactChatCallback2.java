/*
 * Receives the result of a contact lookup for the presenter's chat. A failure is logged with the
 * chat id. A success stores the ContactChat on the presenter and posts a title refresh to the main
 * thread.
 */
package app.presenter;

import android.os.Handler;
import android.os.Looper;

import com.obvovo.data.entity.ContactChat;

import app.callback.ResultCallback;

public class ContactChatCallback2 implements ResultCallback {

    public final ChatPresenter presenter;

    public ContactChatCallback2(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable t1){
        this.presenter.settings.logError("ChatPresenter",
                "Coudl not get contact from chat " + this.presenter.chatId, t1);
        presenter.view.hideProgress();
    }

    @Override
    public void onSuccess(Object result) {
        this.presenter.contactChat = (ContactChat)result;
        // The refresh is posted to the main looper and runs later. hideProgress below runs at once
        // on the calling thread, so progress is hidden before the title changes.
        new Handler(Looper.getMainLooper()).post(new RefreshRunnable2(this));
        presenter.view.hideProgress();
    }
}
