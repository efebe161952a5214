/*
 * Handles the CountdownDialog's negative button by removing any pending tick before dismissing, so
 * no countdown callback runs afterwards.
 */
package app.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    private final CountdownDialog dialog;

    public CancelClickListener(CountdownDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.stopTicking();
        dialog.dismiss();
    }
}
