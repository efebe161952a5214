/*
 * Lets the user cut a square out of an image passed in the intent and returns the saved result.
 * onCreate reads the input and output URIs from the extras, decodes the input and locks the crop
 * view to a 1:1 ratio; any load failure is reported, shown in an alert and ends the activity. The
 * crop button triggers onClickCrop, which takes the selection, shrinks it when it is taller than
 * 300px, writes it as PNG through saveBitmap and finishes with the output URI, or cancels on
 * failure.
 */
package com.obvovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.BitmapHelper;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image from the "com.obvovo.extra.IMAGE" extra to a square. It writes the
 * result as a PNG to the path of the MediaStore.EXTRA_OUTPUT URI and returns that URI with
 * RESULT_OK.
 */
public class CropperActivity extends BaseActivity {

    /*
     * CONSTANT
     */
    private static final String TAG = "CropperActivity";

    /*
     * Components
     */
    private CropImageView cropImageView;

    /**
     * Read from MediaStore.EXTRA_OUTPUT in onCreate and used by onClickCrop both as the file
     * target and as the result extra; it stays null when the intent has no extras.
     */
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wave_crop_image);

        ActionBarHelper.setupActionBar(this, ActionBarHelper.ActionBarStyle.CenterLogo);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setImageResource(R.drawable.ic_launcher);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Uri input = (Uri) extras.getParcelable("com.obvovo.extra.IMAGE");
            outputUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);

            try {
                // A null bitmap from the helper fails at getWidth on the next line and is handled
                // by the NullPointerException branch.
                Bitmap image = BitmapHelper.loadBitmap(getContentResolver(), input, 800, 800);
                Logger.log(TAG, "Loaded image as " + image.getWidth() + "x" + image.getHeight() + "px");
                cropImageView.setImageBitmap(image);
                cropImageView.setAspectRatio(1, 1);
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);

            } catch (FileNotFoundException e) {
                // Each handler repeats the same steps (report with the input URI, alert, then
                // finish) and differs only in the message shown.
                ErrorReporter.reportError("Image file not found", "URI is " + input, e, TAG);
                AlertUtils.showAlert(this, getString(R.string.error_photo_not_found));
                finish();
            } catch (IOException e) {
                ErrorReporter.reportError("Error loading photo", "URI is " + input, e, TAG);
                AlertUtils.showAlert(this, getString(R.string.error));
                finish();
            } catch (NullPointerException e) {
                ErrorReporter.reportError("Bitmap is null", "URI is " + input, e, TAG);
                AlertUtils.showAlert(this, getString(R.string.error));
                finish();
            } catch (OutOfMemoryError e) {
                ErrorReporter.reportError("Image decode out of memory", "URI is " + input, e, TAG);
                AlertUtils.showAlert(this, getString(R.string.error_backend) + ". "
                        + getString(R.string.try_again_later));
                finish();
            } catch (IllegalArgumentException e) {
                ErrorReporter.reportError("Cannot load image", "URI is " + input, e, TAG);
                AlertUtils.showAlert(this, getString(R.string.error_backend) + ". "
                        + getString(R.string.try_again_later));
                finish();
            } catch (SecurityException e) {
                ErrorReporter.reportError("Cannot load image", "URI is " + input, e, TAG);
                AlertUtils.showAlert(this, getString(R.string.error_backend) + ". "
                        + getString(R.string.try_again_later));
                finish();
            }
        }
    }

    /**
     * Encodes the whole PNG in memory before creating and writing the file, and treats the URI's
     * path as a local file path. The quality value 0 is ignored because PNG is lossless. The
     * finally block closes the file stream even if the write throws, and the IOException still
     * reaches the caller.
     */
    private void saveBitmap(Bitmap bitmap, Uri outputUri) throws IOException {
        File out = new File(outputUri.getPath());
        out.createNewFile();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] bitmapdata = stream.toByteArray();
        stream.close();
        FileOutputStream fosImage = new FileOutputStream(out);
        try {
            fosImage.write(bitmapdata);
        } finally {
            fosImage.close();
        }
    }

    /**
     * Every exit finishes the activity: RESULT_CANCELED when no crop is obtained or saving fails,
     * otherwise RESULT_OK with the output URI.
     */
    public void onClickCrop(View v) {

        Bitmap croppedImage = null;

        try {
            croppedImage = cropImageView.getCroppedImage();
        } catch (OutOfMemoryError e) {
            // Try again if OOM
            System.gc();

            try {
                // After a garbage collection the crop is tried once more; a second
                // OutOfMemoryError is only reported, which leaves croppedImage null for the cancel
                // path below.
                croppedImage = cropImageView.getCroppedImage();
            } catch (OutOfMemoryError e2) {
                // Log error on OOM again
                ErrorReporter.reportError("Image decode out of memory", "onClickCrop", e2, TAG);
            }
        } catch (NullPointerException e) {
            ErrorReporter.reportError("Cropper Library Null Pointer", "onClickCrop", e, TAG);
        }

        if (croppedImage == null) {
            AlertUtils.showAlert(this, getString(R.string.error_backend) + ". "
                    + getString(R.string.try_again_later));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Logger.log(TAG, "Cropped image is " + croppedImage.getWidth() + "x" + croppedImage.getHeight()
                + "px");

        // Resize to 300px height
        Bitmap resizedCroppedImage = croppedImage;
        // Only crops taller than 300px go through resizeBitmap; for example, a 280px-tall crop is
        // saved unchanged. The source is recycled only when a different bitmap comes back, because
        // recycling the same object would leave nothing valid to save.
        if (croppedImage.getHeight() > 300) {
            resizedCroppedImage = BitmapHelper.resizeBitmap(croppedImage, 300);
            if (resizedCroppedImage != croppedImage) {
                croppedImage.recycle();
            }
        }

        Logger.log(TAG, "Cropped and resized image is " + resizedCroppedImage.getWidth() + "x"
                + resizedCroppedImage.getHeight() + "px");

        try {
            // The bitmap is recycled only after a successful save; on IOException it is still
            // intact, and the error report relies on that when it reads its size.
            saveBitmap(resizedCroppedImage, outputUri);
            resizedCroppedImage.recycle();
        } catch (IOException e) {
            ErrorReporter.reportError("Save image failed",
                    "Image is " + resizedCroppedImage + " " + resizedCroppedImage.getWidth() + "x"
                            + resizedCroppedImage.getHeight(), e, TAG);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
