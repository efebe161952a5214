package app.presenter;

/**
 * Main-thread end of a wave load. It hides progress, then asks the presenter to reload its
 * contacts.
 */
public class FinishLoadRunnable implements Runnable {

    public final WavePresenter presenter;

    public FinishLoadRunnable(final WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        presenter.reloadContacts();
    }
}
