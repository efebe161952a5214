/*
 * Shows the presenter's stored bitmap in the fragment's avatar view when one is present, and does
 * nothing when qrImage is null.
 */
package app.presenter;

import android.graphics.Bitmap;

import app.ui.UnidirectionalFragment;

public class AvatarBitmapRunnable implements Runnable {

    public final UnidirectionalPresenter presenter;

    public AvatarBitmapRunnable(UnidirectionalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.presenter.qrImage;
        if (bitmap != null) {
            ((UnidirectionalFragment)this.presenter.view).avatarView.setImageBitmap(bitmap);
        }
    }
}
