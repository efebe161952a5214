package app.dialog;

import android.content.DialogInterface;

import app.core.Empty;
import app.functions.Action;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final BelvalioDialog owner;

    public DismissCallbackListener(BelvalioDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Read at dismissal time, so clearing dismissAction first, as the install button does,
        // skips it.
        Action<Empty> dismissAction = owner.dismissAction;
        if (dismissAction != null) {
            dismissAction.invoke();
        }
    }
}
