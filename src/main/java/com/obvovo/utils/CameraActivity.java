/*
 * Keeps a photo path and a captured image Uri across activity recreation. onSaveInstanceState
 * writes each value as a string only when it is non-null, and onRestoreInstanceState reads back
 * only the keys that are present, so a value missing from the Bundle leaves its field as it was.
 */
package com.obvovo.utils;

import android.net.Uri;
import android.os.Bundle;

import com.obvovo.BaseActivity;

public class CameraActivity extends BaseActivity {

    private String photoPath = null;
    private Uri capturedImageUri = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (photoPath != null) {
            outState.putString("mCurrentPhotoPath", photoPath);
        }
        if (capturedImageUri != null) {
            outState.putString("mCapturedImageURI", capturedImageUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState.containsKey("mCurrentPhotoPath")) {
            photoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        if (savedInstanceState.containsKey("mCapturedImageURI")) {
            // The Uri was saved through toString, so parsing that string rebuilds an equivalent
            // Uri.
            capturedImageUri = Uri.parse(savedInstanceState.getString("mCapturedImageURI"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public Uri getCapturedImageUri() {
        return capturedImageUri;
    }

    public void setCapturedImageUri(Uri capturedImageUri) {
        this.capturedImageUri = capturedImageUri;
    }
}
