/*
 * Loads a picture from the URI in the fragment arguments into a square, fixed-ratio crop view.
 * Facebook photos load on a background thread through ImageLoadTask. Other pictures are decoded on
 * the calling thread, requested at 800 by 800, and set on the crop view. Each load failure is
 * logged, shown as a message that matches the kind of error, and followed by cancelCrop on the
 * ImageCropPresenter, which also receives the output URI.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.canhub.cropper.CropImageView;
import com.obvovo.R;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.di.AppComponent;
import app.navigator.MapPickerNavigator;
import app.presenter.BasePresenter;
import app.presenter.ImageCropPresenter;
import app.presenter.ImageLoadTask;

public class CropImageFragment extends BaseViewFragment {
    public CropImageView cropImageView;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getScreenName() {
        return "CropImageView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_crop_image;
    }

    @Override
    public BasePresenter createPresenter() {
        // The hosting activity must implement MapPickerNavigator, or this cast throws
        // ClassCastException.
        return new ImageCropPresenter(this, (MapPickerNavigator) getActivity(),
                AppComponent.getInstance().createDeviceHelper());
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initViews(View baseView) {
        cropImageView = (CropImageView) baseView.findViewById(R.id.cropImageView);
        // A 1:1 ratio with a fixed aspect keeps the crop square whatever the user drags.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(CropImageView.Guidelines.OFF);
        // API 28 and above get a rectangular crop outline; older versions get an oval.
        cropImageView.setCropShape(Build.VERSION.SDK_INT >= 28 ? CropImageView.CropShape.RECTANGLE :
                CropImageView.CropShape.OVAL);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setShowProgressBar(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageCropPresenter cropPresenter = (ImageCropPresenter) presenter;
        Bundle arguments = getArguments();
        // With no arguments nothing is loaded, but the model call at the end of the method still
        // runs.
        if (arguments != null) {
            Uri pictureUri = (Uri) arguments.getParcelable("picture");
            cropPresenter.outputUri = (Uri) arguments.getParcelable("output");
            // The flag defaults to false, so a missing key takes the local decoding path.
            if (arguments.getBoolean("is_facebook_photo", false)) {
                if (pictureUri == null) {
                    // A new NullPointerException is passed only so the log entry carries an
                    // exception and stack trace.
                    cropPresenter.logger.logError("CropImageView", "Facebook imageUri null", new NullPointerException());
                    cropPresenter.view.showMessage(R.string.error_photo_not_found);
                    cropPresenter.cancelCrop();
                } else {
                    // onViewCreated returns without waiting; ImageLoadTask gets the presenter and
                    // URI to finish the load itself.
                    new Thread(new ImageLoadTask(cropPresenter, pictureUri)).start();
                }
            } else {
                try {
                    // If the loader returns null, getWidth on the next line throws
                    // NullPointerException, which is caught below with the not-found message.
                    Bitmap bitmap = cropPresenter.bitmapLoader.loadScaledBitmap(pictureUri, 800, 800);
                    cropPresenter.logger.logInfo("CropImageView", "Loaded image as " + bitmap.getWidth() + "x" + bitmap.getHeight() + "px");
                    ((CropImageFragment) cropPresenter.view).cropImageView.setImageBitmap(bitmap);
                } catch (FileNotFoundException exception) {
                    // FileNotFoundException subclasses IOException, so this clause must stay
                    // before the IOException one to give the not-found message.
                    cropPresenter.logger.logError("CropImageView", "Image file not found, URI is " + pictureUri, exception);
                    cropPresenter.view.showMessage(R.string.error_photo_not_found);
                    cropPresenter.cancelCrop();
                } catch (IOException exception) {
                    cropPresenter.logger.logError("CropImageView", "Error loading photo, URI is " + pictureUri, exception);
                    cropPresenter.view.showMessage(R.string.error_photo_not_load);
                    cropPresenter.cancelCrop();
                } catch (NullPointerException exception) {
                    cropPresenter.logger.logError("CropImageView", "Bitmap is null, URI is " + pictureUri, exception);
                    cropPresenter.view.showMessage(R.string.error_photo_not_found);
                    cropPresenter.cancelCrop();
                } catch (OutOfMemoryError error) {
                    // OutOfMemoryError is an Error, not an Exception, so the final catch would
                    // miss it; a too-large picture gets its own message.
                    cropPresenter.logger.logError("CropImageView", "Image decode out of memory, URI is " + pictureUri, error);
                    cropPresenter.view.showMessage(R.string.error_to_big_picture);
                    cropPresenter.cancelCrop();
                } catch (Exception exception) {
                    // Any other exception gets the generic could-not-load message and also cancels
                    // the crop.
                    cropPresenter.logger.logError("CropImageView", "Cannot load image, URI is " + pictureUri, exception);
                    cropPresenter.view.showMessage(R.string.error_photo_not_load);
                    cropPresenter.cancelCrop();
                }
            }
        }
        ((ImageCropPresenter) presenter).model.showMapError();
    }
}
