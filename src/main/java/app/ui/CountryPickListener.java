/*
 * Holds a ForgotPasswordFragment reference as a CountdownDialog confirm listener, with no
 * callbacks of its own.
 */
package app.ui;

import app.dialog.CountdownDialog;

public class CountryPickListener implements CountdownDialog.ConfirmListener {
    public final ForgotPasswordFragment fragment;

    public CountryPickListener(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }


}
