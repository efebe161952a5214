/*
 * Base activity that picks a picture from the camera or gallery, crops it and hands the result to
 * the subclass through onImageCropped. Camera and gallery both return under request code 1001 and
 * the cropper under 1002; onActivityResult only stores the result, and onPostResume handles it
 * once, chaining 1001 into a crop request and 1002 into onImageCropped. The camera's temporary
 * file URI survives recreation through the saved instance state and is deleted after cropping or a
 * cancelled capture.
 */
package app.navigator;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.navigator.ImageCropperNavigatorImpl;

import app.core2.FileUris;
import app.core2.PermissionHelper;
import app.dialog.WaveToast;

import java.io.File;
import java.io.IOException;

public abstract class ImagePickerActivity extends BaseNavigatorActivity implements PermissionHelper.PermissionCallback {

    /**
     * Output target of the last camera launch, and the fallback picture when a 1001 result carries
     * no data URI.
     */
    public Uri cameraImageUri;
    // These 3 fields are assigned in onActivityResult and consumed in onPostResume
    @Nullable public Integer pendingRequestCode = null;
    @Nullable public Integer pendingResultCode = null;
    @Nullable public Intent pendingResultData = null;

    public abstract void onImageCropped(Uri croppedUri);

    /**
     * Needs an app that handles image capture, or only a toast is shown. If the temp file can't be
     * created, the gallery opens instead.
     */
    public void launchCamera() {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (photoCaptureIntent.resolveActivity(this.getPackageManager()) != null) {
            try {

                final File photo = File.createTempFile("temp_photo", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                this.cameraImageUri = FileUris.getFileUri(this, photo);

                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(photoCaptureIntent, 1001);

            } catch (IOException ex) {
                openGallery();
            }
        } else {
            WaveToast.showWaveToast(this, getString(R.string.error_cant_open_camera), -1, -1);
        }
    }

    /**
     * No-op while no camera URI is set; otherwise deletes the file at the URI's path if it exists.
     */
    public final void deleteTempFile() {
        if (cameraImageUri != null) {
            File tempFile = new File(cameraImageUri.getPath());
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Sends the picture to the cropper under 1002, writing to a fixed "cropped" cache file, so
     * each crop overwrites the last.
     */
    public void startImageCrop(Uri imageUri) {
        Uri targetUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        final Intent intent = new Intent(this, ImageCropperNavigatorImpl.class);
        intent.putExtra("picture", imageUri);
        intent.putExtra("output", targetUri);
        intent.putExtra("is_facebook_photo", true);
        startActivityForResult(intent, 1002);
    }

    /**
     * Shares request code 1001 with the camera; onPostResume tells them apart by whether the
     * result holds a data URI.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
    }

    /**
     * Any other permission is ignored.
     */
    @Override
    public void onPermissionGranted(String permission) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            launchCamera();
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 1001 and 1002 results are kept, and a newer one overwrites a result not yet
        // handled.
        if (requestCode == 1001 || requestCode == 1002) {
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // pendingResultCode is always set together with pendingRequestCode, so unboxing it below
        // can't meet null.
        if (pendingRequestCode != null) {
            // Obtain all fields
            final int requestCode = pendingRequestCode;
            final int resultCode = pendingResultCode;
            final Intent resultData = pendingResultData;

            // Set to null to not process them again
            pendingResultCode = null;
            pendingRequestCode = null;
            pendingResultData = null;

            switch (requestCode) {
                case 1001: {
                    if (resultCode == RESULT_OK) {
                        // A gallery pick returns its URI in the data intent; a camera capture
                        // written to EXTRA_OUTPUT usually doesn't, so cameraImageUri is used.
                        Uri taskUri = resultData != null && resultData.getData() != null ? resultData.getData() : cameraImageUri;

                        Uri targetUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        final Intent intent = new Intent(this, ImageCropperNavigatorImpl.class);
                        intent.putExtra("picture", taskUri);
                        intent.putExtra("output", targetUri);
                        startActivityForResult(intent, 1002);
                    } else {
                        deleteTempFile();
                    }
                    break;
                }

                case 1002: {
                    // The cropped image's URI comes back under the same "output" key; the camera
                    // temp file is removed whether or not cropping succeeded.
                    if (resultCode == RESULT_OK) {
                        final Uri uri = resultData.getParcelableExtra("output");
                        onImageCropped(uri);
                    }
                    deleteTempFile();
                    break;
                }
            }
        }
    }

    /**
     * Restores the URI before the superclass call, so it is in place when a pending result is
     * later handled.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Retrieve the captured image url
        if (savedInstanceState.containsKey("mCapturedImageURI")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("mCapturedImageURI"));
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the camera URI because the capture app can outlive this activity instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (cameraImageUri != null) {
            outState.putString("mCapturedImageURI", cameraImageUri.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAllPermissionsGranted() {

    }
}
