/*
 * Reports a successful ping: hides progress, sets firstLoad back to true and shows
 * wave_conf_ping_success.
 */
package app.presenter;

import com.obvovo.R;

public class WavePingSuccessRunnable implements Runnable {

    public final WaveConfigurationPresenter presenter;

    public WavePingSuccessRunnable(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.firstLoad = true;
        presenter.view.showMessage(R.string.wave_conf_ping_success);
    }

}
