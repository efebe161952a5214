package app.presenter;

public class ShowMainRunnable implements Runnable {

    public final PasswordChangePresenter presenter;

    public ShowMainRunnable(PasswordChangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        presenter.view.hideProgress();

        // Progress is hidden before leaving for the main screen.
        presenter.model.showSearchResults();
    }
}
