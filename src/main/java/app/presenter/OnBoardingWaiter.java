/*
 * Blocks its thread, checking presenter.ready once a second, then calls recycle; it belongs on a
 * background thread.
 */
package app.presenter;

public class OnBoardingWaiter implements Runnable {
    public final OnBoardingPresenter presenter;

    public OnBoardingWaiter(OnBoardingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        while(!presenter.ready) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // An interrupt is only logged, and the loop keeps waiting.
                presenter.settings.logError("LoadingOnBoardingPresenter", "Interrupted while waiting a second", ex);
            }
        }
        presenter.recycle();
    }
}
