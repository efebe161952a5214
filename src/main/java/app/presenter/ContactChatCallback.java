package app.presenter;

import com.obvovo.R;
import com.obvovo.data.entity.ContactChat;

import app.callback.ResultCallback;

/**
 * Handles a contact-chat request for TimedPresenter directly in the callback, with no Handler
 * post. Both outcomes hide progress. Success passes the chat's title to the model's showMediaUrl,
 * and failure shows the generic error.
 */
public class ContactChatCallback implements ResultCallback<ContactChat> {

    public final TimedPresenter presenter;

    public ContactChatCallback(TimedPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(ContactChat result) {
        presenter.view.hideProgress();
        presenter.model.showMediaUrl(result.getTitle());
    }

    @Override public void onFailure(Throwable error) {
        presenter.view.hideProgress();
        presenter.view.showMessage(R.string.error_generic);
    }
}
