// Stand-in for CanHub's Android-Image-Cropper CropImageView (com.canhub.cropper is not served).
// Shows the bitmap with a movable crop window and really crops: getCroppedImage() cuts the
// window's area out of the (rotated) bitmap.
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

    /** As the real view: the first crop window leaves 10% of the image free on each side. */
    private static final float INITIAL_PADDING = 0.1f;

    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean autoZoomEnabled = true;
    private boolean showProgressBar = true;
    private boolean touching;
    private float lastX;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void setImageResource(int resId) {
        if (resId != 0) setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectX = aspectRatioX;
        this.aspectY = aspectRatioY;
        // The library's setAspectRatio also turns the fixed aspect ratio on. This stub leaves
        // fixedAspectRatio as it is, so the window keeps its shape until setFixedAspectRatio(true)
        // is called.
        if (fixedAspectRatio) resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // The flag is only stored. This stub never zooms the image, unlike the library, which
        // zooms to follow the crop window when auto zoom is on.
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        // The flag is only stored. This stub never shows a progress bar, unlike the library, which
        // shows one while an image loads or is cropped in the background.
        this.showProgressBar = showProgressBar;
    }

    /** Turns the image by the given degrees (clockwise) and starts a new crop window. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetCropRect();
    }

    /** The part of the image inside the crop window, or null when there is no image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float availW = w * (1 - 2 * INITIAL_PADDING);
            float availH = h * (1 - 2 * INITIAL_PADDING);
            if (fixedAspectRatio) {
                float ratio = aspectX / (float) aspectY;
                if (availW / availH > ratio) availW = availH * ratio;
                else availH = availW / ratio;
            }
            cropRect.set((w - availW) / 2, (h - availH) / 2, (w + availW) / 2, (h + availH) / 2);
        }
        invalidate();
    }

    /** Where the bitmap is drawn in this view. */
    private RectF imageRect() {
        float vw = getWidth();
        float vh = getHeight();
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float scale;
        switch (scaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(vw / bw, vh / bh);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min(vw / bw, vh / bh));
                break;
            default:
                scale = Math.min(vw / bw, vh / bh);
        }
        float dw = bw * scale;
        float dh = bh * scale;
        return new RectF((vw - dw) / 2, (vh - dh) / 2, (vw + dw) / 2, (vh + dh) / 2);
    }

    private RectF toView(RectF image, RectF r) {
        float s = image.width() / bitmap.getWidth();
        return new RectF(image.left + r.left * s, image.top + r.top * s, image.left + r.right * s, image.top + r.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF image = imageRect();
        canvas.drawBitmap(bitmap, null, image, paint);
        RectF window = toView(image, cropRect);
        Path outside = new Path();
        outside.addRect(image, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) outside.addOval(window, Path.Direction.CCW);
        else outside.addRect(window, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(119, 0, 0, 0));
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.argb(170, 255, 255, 255));
        if (cropShape == CropShape.OVAL) canvas.drawOval(window, paint);
        else canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON || guidelines == Guidelines.ON_TOUCH && touching) {
            paint.setStrokeWidth(1f);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    /** Dragging inside the crop window moves it over the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        RectF image = imageRect();
        float s = image.width() / bitmap.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stub takes only a touch inside the window, and that touch only moves the
                // window. The library also resizes the window when its edges or corners are
                // dragged, and takes touches just outside them.
                if (!toView(image, cropRect).contains(event.getX(), event.getY())) return false;
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touching) return false;
                float dx = (event.getX() - lastX) / s;
                float dy = (event.getY() - lastY) / s;
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
