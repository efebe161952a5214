package app.dialog;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.ui.BelvalioFragment.BelvalioErrorDialog;

/**
 * Click listener for the Belvalio dialogs' buttons; the kind selects what a
 * click does.
 */
public final class DialogClickListener implements View.OnClickListener {

  /**
   * 0 runs the install action and then dismisses; 1 only dismisses the BelvalioDialog; any other
   * value dismisses a BelvalioErrorDialog.
   */
  public final int kind;
  public final Object owner;

  public DialogClickListener(BelvalioDialog dialog, int i) {
    kind = i;
    owner = dialog;
  }

  public DialogClickListener(BelvalioErrorDialog dialog) {
    kind = 2;
    owner = dialog;
  }

  @Override
  public final void onClick(View view) {

    switch (kind) {
      case 0:
        BelvalioDialog belvalioDialog = (BelvalioDialog) owner;
        // Cleared before dismiss so the dismiss listener does not also run the dismiss action
        // after an install.
        belvalioDialog.dismissAction = null;
        Function0<Unit> installAction = belvalioDialog.installAction;
        if (installAction != null) {
          installAction.invoke();
        }
        belvalioDialog.dismiss();
        break;

      case 1:
        BelvalioDialog belvalioErrorDialog = (BelvalioDialog) owner;
        belvalioErrorDialog.dismiss();
        break;

      // The owner must be a BelvalioErrorDialog here, which the second constructor guarantees.
      default:
        BelvalioErrorDialog errorDialog = (BelvalioErrorDialog) owner;
        errorDialog.dismiss();
        break;
    }

  }
}
