/*
 * Runs a BelvalioDialog's dismissAction, if set, when the dialog is dismissed.
 */
package app.dialog;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final BelvalioDialog owner;

    public DismissCallbackListener(BelvalioDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The field is read at dismissal time, so clearing it first, as DialogClickListener's
        // install click does, suppresses the callback.
        Function0<Unit> dismissAction = owner.dismissAction;
        if (dismissAction != null) {
            dismissAction.invoke();
        }
    }
}
