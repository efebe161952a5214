/*
 * Answers a WaveAlertDialog for ChatPresenter: the positive button asks for the camera permission
 * and the negative one shows the group error.
 */
package app.presenter;

import android.Manifest;
import android.app.Activity;

import app.dialog.WaveAlertDialog;

public class CameraPermissionListener implements WaveAlertDialog.ButtonListener {

    public final ChatPresenter presenter;

    public CameraPermissionListener(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPositive() {
        // The cast needs the presenter's model to be an Activity at runtime.
        presenter.navigator.requestSinglePermission((Activity) presenter.model, Manifest.permission.CAMERA);
    }

    @Override
    public void onNegative() {
        presenter.model.showGroupError();
    }

}
