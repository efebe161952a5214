package app.dialog;

import android.view.View;

/**
 * Handles a WaveAlertDialog's positive button by dismissing the dialog first and then, if a
 * listener is set, calling its onPositive.
 */
public class PositiveClickListener implements View.OnClickListener {

    public final WaveAlertDialog dialog;

    public PositiveClickListener(final WaveAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
        if (this.dialog.listener != null) {
            this.dialog.listener.onPositive();
        }
    }
}
