/*
 * Click handler that dismisses a WaveAlertDialog only while its cancelable flag is true; otherwise
 * the click does nothing.
 */
package app.dialog;

import android.view.View;

public class DismissIfCancelableClickListener implements View.OnClickListener {

    public final WaveAlertDialog dialog;

    public DismissIfCancelableClickListener(final WaveAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        if (this.dialog.cancelable) {
            this.dialog.dismiss();
        }
    }
}
