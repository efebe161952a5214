package app.ui;

import android.view.View;

/**
 * Waits for the wave list's next layout, so the rows exist, and then shows the walkthrough step
 * for the accepted wave once.
 */
public class WaveListLayoutListener implements View.OnLayoutChangeListener {

    public final WaveView view;

    public WaveListLayoutListener(WaveView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        view.showAcceptedWalkthrough();
    }
}
