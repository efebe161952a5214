/*
 * Hosts a SurfaceView that shows a CameraSource preview. Starting needs two flags: startRequested,
 * which nothing here sets to true, and surfaceReady, which the surface callback keeps. onLayout
 * sizes every child to the preview's aspect ratio and then tries a start. surfaceCreated also
 * tries a start, so the camera starts on whichever event finds both flags true. cameraSource must
 * be assigned from outside before a start.
 */
package com.obvovo.helper.QR;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import app.di.AppComponent;

import app.logging.Logger2;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

    @NonNull
    public final Logger2 logger = AppComponent.getInstance2().getFileCache();

    /**
     * Set to true from outside to ask for a start, and cleared once the camera has started.
     */
    public boolean startRequested;
    /**
     * True only between surfaceCreated and surfaceDestroyed.
     */
    public boolean surfaceReady;
    public SurfaceView surfaceView;
    public CameraSource cameraSource;
    public Context context;


    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startRequested = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public final void startCamera() throws IOException {

        // Both conditions must hold. A request made before the surface exists waits for
        // surfaceCreated, and a ready surface does nothing without a request. Clearing the flag
        // after a start stops later layouts or surface re-creations from starting the camera
        // again.
        if (startRequested && surfaceReady) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    @Override
    public void onLayout(boolean shouldLayout, int left, int top, int right, int bottom) {

        Size size;
        int previewWidth;
        int previewHeight ;
        // Falls back to 320x240 when there is no camera source or it has no preview size yet.
        if (cameraSource != null) {
            size = cameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            } else {
                previewWidth = 320;
                previewHeight = 240;
            }
        } else {
            previewWidth = 320;
            previewHeight = 240;
        }

        boolean isPortraitMode = false;
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortraitMode = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortraitMode = false;
                break;
            default:
                logger.warn("CameraSourcePreview", "isPortraitMode returning false by default");
        }


        // In landscape the pair is swapped, so the default 320x240 becomes 240x320 before the fit
        // below.
        if (!isPortraitMode) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        int viewWidth = right - left;
        int viewHeight = bottom - top;

        // Fit the children into the view while keeping the preview's aspect ratio
        int tempViewHeight = (int) (((float) viewWidth / (float) previewHeight) * (float) previewWidth);
        // Portrait example with the 320x240 default: a 1080x1920 view gives 1080/240*320 = 1440,
        // which fits, so children are 1080x1440. A 1080x1200 view gives 1440, which is more than
        // 1200, so the width shrinks to 1200/320*240 = 900.
        if (tempViewHeight > viewHeight) {
            viewWidth = (int) (((float) viewHeight / (float) previewWidth) * previewHeight);
        } else {
            viewHeight = tempViewHeight;
        }

        // Every child gets the same box, anchored at the top-left corner with no centering.
        int i1 = 0;
        do {
            if (i1 >= getChildCount()) {
                break;
            }

            getChildAt(i1).layout(0, 0, viewWidth, viewHeight);
            i1++;
        } while (true);
        try {
            // Layout is a second trigger for starting, in case the request arrived after the
            // surface was created.
            startCamera();
        } catch (SecurityException exc) {
            logger.error("CameraSourcePreview", "Do not have permission to start the camera", exc);
        } catch (IOException exc) {
            logger.error("CameraSourcePreview", "Could not start camera source.", exc);
        }
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            surfaceReady = true;
            try {
                CameraSourcePreview.this.startCamera();
            } catch (SecurityException exc) {
                logger.error("CameraSourcePreview", "Do not have permission to start the camera", exc);
            } catch (IOException exc) {
                logger.error("CameraSourcePreview", "Could not start camera source.", exc);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
            // do nothing
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            // This only blocks future starts. It does not stop a camera that is already running.
            surfaceReady = false;
        }
    }
}
