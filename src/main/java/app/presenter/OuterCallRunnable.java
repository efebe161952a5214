/*
 * Calls refresh on the presenter held by a WaveRefreshCallback, reaching it through that wrapper
 * when run.
 */
package app.presenter;

public class OuterCallRunnable implements Runnable {

    public final WaveRefreshCallback wrapper;

    public OuterCallRunnable(WaveRefreshCallback wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.presenter.refresh();
    }

}
