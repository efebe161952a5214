/*
 * Answers an ActionCallback by having the MeetingPointPresenter's view update its alphabet; it
 * passes no data.
 */
package app.presenter;

public class UpdateAlphabetCallback implements MeetingPointPresenter.ActionCallback {

    public final MeetingPointPresenter presenter;

    public UpdateAlphabetCallback(MeetingPointPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAction() {
        presenter.view.updateAlphabet();
    }

}
