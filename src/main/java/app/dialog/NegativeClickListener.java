/*
 * Handles a WaveAlertDialog's negative button by dismissing the dialog first and then, if a
 * listener is set, calling its onNegative.
 */
package app.dialog;

import android.view.View;

public class NegativeClickListener implements View.OnClickListener {

    public final WaveAlertDialog dialog;

    public NegativeClickListener(final WaveAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
        if (this.dialog.listener != null) {
            this.dialog.listener.onNegative();
        }
    }
}
