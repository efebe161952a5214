/*
 * Hosts CropImageFragment, giving it the launching extras unchanged and reading EXTRA_OUTPUT from
 * them into outputUri. The Crop menu item takes the cropped bitmap, shrinks it to 300 px height if
 * taller, and saves it as a PNG to the presenter's outputUri. It then asks the presenter's
 * navigator to finish the crop. showMapLoading returns outputUri as a RESULT_OK result, and
 * showPendingRequests returns RESULT_CANCELED. The action bar is installed lazily from the
 * layout's toolbar.
 */
package com.obvovo.navigator;

import app.ui.CropImageFragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obvovo.R;

import java.io.IOException;

import app.navigator.BaseNavigatorActivity;
import app.navigator.MapPickerNavigator;

import app.presenter.ImageCropPresenter;

public class ImageCropperNavigatorImpl extends BaseNavigatorActivity implements MapPickerNavigator {

    public CropImageFragment cropperFragment;
    /**
     * Read from the launch extras in onCreate and handed back by showMapLoading; it stays null
     * when the intent had no extras.
     */
    public Uri outputUri;

    @Override
    public void showPendingRequests() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void showMapLoading() {
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Nullable
    @Override
    public ActionBar getSupportActionBar() {
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar == null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.waveToolbar);
            setSupportActionBar(toolbar);
            actionBar = super.getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
        }
        return actionBar;
    }

    @Override
    public void showMapError() {
        getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);

        // getExtras can be null when the intent carries none; outputUri then stays unset, and the
        // fragment receives the same null bundle.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            outputUri = args.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        cropperFragment = new CropImageFragment();
        cropperFragment.setArguments(getIntent().getExtras());
        replaceFragment(R.id.fl_container, cropperFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        // Adds the crop and rotate actions from menu_crop to the toolbar menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_crop: {
                // Crop flow: take the cropped bitmap, shrink it if needed, save it as a PNG, then
                // finish. On any failure the presenter cancels the crop.
                ImageCropPresenter presenter = (ImageCropPresenter) cropperFragment.presenter;
                Bitmap croppedImage;
                try {
                    croppedImage = ((CropImageFragment) presenter.view).cropImageView.getCroppedImage();
                } catch (OutOfMemoryError e) {
                    // free memory and try once more
                    System.gc();
                    try {
                        croppedImage = ((CropImageFragment) presenter.view).cropImageView.getCroppedImage();
                    } catch (OutOfMemoryError retryError) {
                        presenter.logger.error("CropImageView", "Image decode out of memory, onClickCrop", retryError);
                        croppedImage = null;
                    }
                }
                if (croppedImage != null) {
                    presenter.logger.debug("CropImageView",
                            "Cropped image is " + croppedImage.getWidth() + "x" + croppedImage.getHeight() + "px");
                    // Example: a crop 900 px tall is passed to scaleBitmapToHeight with 300; one
                    // that is exactly 300 px tall is kept as it is.
                    if (croppedImage.getHeight() > 300) {
                        Bitmap resized = presenter.bitmapLoader.scaleBitmapToHeight(croppedImage, 300);
                        // The original is recycled only when the loader returned a new bitmap. If
                        // the same object came back, recycling it would destroy the bitmap that is
                        // about to be saved.
                        if (resized != croppedImage) {
                            croppedImage.recycle();
                        }
                        croppedImage = resized;
                    }
                    presenter.logger.debug("CropImageView",
                            "Cropped and resized image is " + croppedImage.getWidth() + "x" + croppedImage.getHeight() + "px");
                    try {
                        // Saves to presenter.outputUri, not to this activity's outputUri field,
                        // and recycles the bitmap only after a successful save.
                        presenter.bitmapLoader.saveBitmap(croppedImage, presenter.outputUri, Bitmap.CompressFormat.PNG);
                        croppedImage.recycle();
                        presenter.navigator.showMapLoading();
                    } catch (IOException e) {
                        // The log line records the bitmap and its size, and then the crop is
                        // cancelled.
                        presenter.logger.error("CropImageView",
                                "Save image failed, Image is " + croppedImage + " " + croppedImage.getWidth() + "x"
                                + croppedImage.getHeight(), e);
                        presenter.cancelCrop();
                    }
                } else {
                    presenter.view.showMessage(R.string.error_photo_not_load);
                    presenter.cancelCrop();
                }
                return true;
            }
            case R.id.action_rotate:
                // Each tap turns the image 90 degrees through the fragment's crop view.
                cropperFragment.cropImageView.rotateImage(90);
                return true;
        }
        // Other menu items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
