/*
 * Loads or reloads the contact lists of a wave screen. Failures are shown through showLoadError.
 */
package app.presenter;

import com.obvovo.data.entity.WaveContacts;

import app.callback.ResultCallback;

public class WaveContactsCallback implements ResultCallback {

    public final WavePresenter presenter;

    public WaveContactsCallback(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable t) {
        WavePresenter.showLoadError(this.presenter, t);
    }

    @Override
    public void onSuccess(Object result) {
        WaveContacts contacts = (WaveContacts)result;
        // A null presenter.contacts marks the first load. Only then are non-wave users attached
        // before initContacts. Later results go to refreshContacts without them.
        if (presenter.contacts == null) {
            contacts.setNonWaveUsers(this.presenter.getNonWaveUsers());
            WavePresenter.initContacts(presenter, contacts);
        } else {
            WavePresenter.refreshContacts(presenter, contacts);
        }
    }
}
