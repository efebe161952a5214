/*
 * Button listener for the dialog BrowserView shows after a store: positive does nothing, and
 * negative has the presenter model show group info.
 */
package app.ui;

import app.dialog.WaveAlertDialog;
import app.presenter.RefreshPresenter;

public class StoredDialogListener implements WaveAlertDialog.ButtonListener {
    public final BrowserView owner;

    public StoredDialogListener(final BrowserView owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {
        ((RefreshPresenter) owner.presenter).model.showGroupInfo();
    }
}
