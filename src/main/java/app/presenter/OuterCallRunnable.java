package app.presenter;

/**
 * Calls refresh on the presenter held by the RefreshWrapper.
 */
public class OuterCallRunnable implements Runnable {

    public final WaveConfigurationPresenter.RefreshWrapper wrapper;

    public OuterCallRunnable(WaveConfigurationPresenter.RefreshWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.presenter.refresh();
    }

}
