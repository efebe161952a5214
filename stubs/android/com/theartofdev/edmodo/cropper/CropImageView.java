// Stand-in for ArthurHub's (edmodo) Android-Image-Cropper CropImageView
// (com.theartofdev.edmodo:android-image-cropper is not served). The library's later CanHub fork
// has the same API, so this is the CanHub stand-in under the old name; its nested Guidelines,
// CropShape and ScaleType are inherited.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;

public class CropImageView extends com.canhub.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
