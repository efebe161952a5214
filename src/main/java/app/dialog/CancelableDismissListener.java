/*
 * Dismisses a CountdownDialog when its empty area is tapped, but only while its cancelable flag,
 * mirrored by its setCancelable override, is true.
 */
package app.dialog;

import android.view.View;

public class CancelableDismissListener implements View.OnClickListener {

    private final CountdownDialog dialog;

    public CancelableDismissListener(CountdownDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.cancelable) {
            dialog.dismiss();
        }
    }
}
