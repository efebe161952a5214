/*
 * Handles the CountdownDialog's positive button by asking the forgot-password presenter to resend.
 */
package app.dialog;

import android.view.View;

import app.presenter.ForgotPasswordPresenter;
import app.ui.CountryPickListener;

public class ConfirmClickListener implements View.OnClickListener {

  private final CountdownDialog dialog;

  public ConfirmClickListener(CountdownDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // With no listener the click does nothing; otherwise the listener must be a
    // CountryPickListener whose fragment presenter is a ForgotPasswordPresenter, or the casts
    // throw.
    if (dialog.listener != null) {
      ((ForgotPasswordPresenter) ((CountryPickListener) dialog.listener).fragment.presenter).onResendClicked();
      // Reset the countdown seconds
      dialog.secondsLeft = 31;
    }
  }
}
