/*
 * Listener for PingDialog that keeps a reference to the WaveConfigurationPresenter given at
 * construction.
 */
package app.presenter;

import app.dialog.PingDialog;

public class ChatListener implements PingDialog.PingDialogListener {

    public final WaveConfigurationPresenter presenter;

    public ChatListener(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }
}
