package app.presenter;

/**
 * Ends a list refresh on the wave screen: hides the progress and stops the pull-to-refresh
 * spinner.
 */
public class RefreshDoneRunnable implements Runnable {

    public final WavePresenter presenter;

    public RefreshDoneRunnable(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.view.stopRefreshing();
    }
}
