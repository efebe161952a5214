/*
 * Wraps a call to WavePresenter.showAvatar in a Runnable so it can run later.
 */
package app.presenter;

public class DelegateRunnable implements Runnable {

    public final WavePresenter presenter;

    public DelegateRunnable(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.showAvatar();
    }

}
