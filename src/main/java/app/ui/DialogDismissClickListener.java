/*
 * Dismiss-button handler for a walkthrough overlay on MapFragment. It closes the overlay and then
 * restores the clickable state of the fragment's root layout, so the screen takes taps again.
 */
package app.ui;

import android.view.View;

import app.core2.WalkthroughBuilder;

public class DialogDismissClickListener implements View.OnClickListener {

    public final WalkthroughBuilder dialog;
    public final MapFragment fragment;

    public DialogDismissClickListener(
            final MapFragment fragment,
            final WalkthroughBuilder dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.hideWalkthrough();
        fragment.restoreClickables(fragment.rootLayout);
    }
}
