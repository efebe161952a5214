/*
 * Presenter for the image crop screen: it holds the BitmapLoader and the target outputUri, and
 * cancelling a crop calls model.showPendingRequests.
 */
package app.presenter;

import android.net.Uri;

import app.core2.BitmapLoader;
import app.navigator.MapPickerNavigator;
import app.ui.CropImageFragment;

public class ImageCropPresenter extends BasePresenter<CropImageFragment, MapPickerNavigator> {
    public Uri outputUri;
    public final BitmapLoader bitmapLoader;

    public ImageCropPresenter(CropImageFragment cropImageFragment, MapPickerNavigator mapPickerNavigator, BitmapLoader imageRepository) {
        super(cropImageFragment, mapPickerNavigator);
        this.bitmapLoader = imageRepository;
    }

    /**
     * ImageLoadTask calls this on the main looper after an image fails to load.
     */
    public final void cancelCrop() {
        this.model.showPendingRequests();
    }
}
