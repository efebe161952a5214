/*
 * Shows an image in a cropper locked to a square and lets the user rotate it and take the cropped
 * bitmap. The cropper is configured when the views are bound, and then the presenter reads the
 * fragment arguments and loads the image, which it returns through setImage. requestCrop sends the
 * crop to the presenter, which can read the result with getCroppedImage.
 */
package com.obvovo.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.ImageCropperNavigator;
import com.obvovo.presenter.ImageCropperPresenter;

public class ImageCropperViewImpl extends BaseViewImpl<ImageCropperPresenter> implements MvpView {

    private CropImageView cropView;

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public String getViewName() {
        return "CropImageView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_crop_image;
    }

    @Override
    protected void bindViews(View view) {
        cropView = view.findViewById(R.id.cropImageView);
        configureCropper();
    }

    /**
     * Aspect ratio is fixed at 1:1; on Android P and above the crop frame is a rectangle, below P
     * an oval.
     */
    private void configureCropper() {
        cropView.setAspectRatio(1, 1);
        cropView.setFixedAspectRatio(true);
        cropView.setGuidelines(CropImageView.Guidelines.OFF);
        cropView.setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL);
        cropView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropView.setAutoZoomEnabled(true);
        cropView.setShowProgressBar(true);

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must come before loadImage, because the presenter gets its image source from the
        // arguments.
        presenter.init(getArguments());
        presenter.loadImage();
    }

    @Override
    protected ImageCropperPresenter createPresenter() {
        return AppComponent.getInstance().createImageCropperPresenter(this, (ImageCropperNavigator) getActivity());
    }

    public void setImage(Bitmap bitmap) {
        cropView.setImageBitmap(bitmap);
    }

    public void requestCrop() {
        presenter.crop();

    }

    public Bitmap getCroppedImage() {
        return cropView.getCroppedImage();
    }

    /**
     * Each call turns the image a further 90 degrees clockwise in the cropper.
     */
    public void rotate90() {
        cropView.rotateImage(90);
    }
}
