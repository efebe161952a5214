// Stand-in for Mobile Vision's CameraSource (com.google.android.gms:play-services-vision is not
// served). Shows the back camera's preview through android.hardware.Camera; no detector runs.
package com.google.android.gms.vision;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraSource {
    private Camera camera;
    private Size previewSize;

    /** Opens the camera and starts its preview on the holder's surface. */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (this) {
            if (camera != null) return this;
            Camera opened;
            try {
                opened = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("Could not open the camera", e);
            }
            if (opened == null) throw new IOException("No camera");
            Camera.Size size = opened.getParameters().getPreviewSize();
            if (size != null) previewSize = new Size(size.width, size.height);
            opened.setPreviewDisplay(surfaceHolder);
            opened.startPreview();
            camera = opened;
            return this;
        }
    }

    /** The preview size once started, else null. */
    public Size getPreviewSize() {
        return previewSize;
    }
}
