/*
 * Button callback for a WaveAlertDialog on MapFragment. The positive button does nothing; the
 * negative button asks the fragment's MapPresenter to show its walkthrough.
 */
package app.ui;

import app.dialog.WaveAlertDialog;
import app.presenter.MapPresenter;

public class DialogOkCallback implements WaveAlertDialog.ButtonListener {

    public final MapFragment fragment;

    public DialogOkCallback(final MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
        ((MapPresenter) fragment.presenter).showWalkthrough();
    }
}
