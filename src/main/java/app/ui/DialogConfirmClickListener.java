/*
 * Confirm-button handler for a walkthrough overlay on MapFragment. It first closes the overlay,
 * then asks the fragment's MapPresenter model to show the wave picker for the presenter's current
 * wave.
 */
package app.ui;

import android.view.View;

import app.core2.WalkthroughBuilder;
import app.presenter.MapPresenter;

public class DialogConfirmClickListener implements View.OnClickListener {

    public final MapFragment fragment;
    public final WalkthroughBuilder dialog;

    public DialogConfirmClickListener(
            final MapFragment fragment,
            final WalkthroughBuilder dialog) {

        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.hideWalkthrough();

        // The cast expects the fragment's presenter to be a MapPresenter; any other type throws
        // ClassCastException.
        MapPresenter presenter = (MapPresenter) fragment.presenter;
        presenter.model.showWavePicker(presenter.wave);
    }
}
