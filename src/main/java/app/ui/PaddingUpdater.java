/*
 * Sets the time request pager's left and right padding to a quarter of the screen width from the
 * presenter's time formatter. For example, 1080 px gives 270 px on each side, with 0 at top and
 * bottom.
 */
package app.ui;

import android.view.View;

import app.presenter.WaveConfigurationPresenter;

public class PaddingUpdater implements Runnable {

    public final WaveConfigurationView owner;

	public PaddingUpdater(WaveConfigurationView view) {
        this.owner = view;
	}

    @Override
    public void run() {
	    WaveConfigurationView view = this.owner;
	    WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) view.presenter;
        int padding = presenter.timeFormatter.screenWidth() / 4;
        View timeRequestPager = view.timeRequestPager;
        timeRequestPager.setPadding(padding, 0, padding, 0);
    }
}
