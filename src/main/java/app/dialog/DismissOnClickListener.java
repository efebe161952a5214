/*
 * Click handler for the ping dialog's empty area. It dismisses the dialog only while dismissable
 * is true, which PingDialog's constructor sets.
 */
package app.dialog;

import android.view.View;

public class DismissOnClickListener implements View.OnClickListener {

    public final PingDialog dialog;

    public DismissOnClickListener(final PingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        if (this.dialog.dismissable) {
            this.dialog.dismiss();
        }
    }
}
