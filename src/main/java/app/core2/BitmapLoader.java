package app.core2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provide helper functions to manage bitmaps and convert drawables to {@link BitmapDescriptor}.
 */
public class BitmapLoader {

    public Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Draws the drawable, vectors included, at its intrinsic size. A drawable without one reports
     * -1, and createBitmap then throws.
     */
    public BitmapDescriptor drawableToMarkerIcon(@DrawableRes int drawable) {
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, drawable);

        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public Bitmap loadScaledBitmap(Uri imageUri, int toWidth, int toHeight) throws IOException {
        Bitmap scaledBitmap;

        // Open an input stream to read the image from disk
        InputStream imageStream = context.getContentResolver().openInputStream(imageUri);

        // Create an empty configured `Options`
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Check options configuration returning only the image size instead the image
        options.inJustDecodeBounds = true;
        // This pass reads only the dimensions and consumes the stream, so it is reopened below.
        BitmapFactory.decodeStream(imageStream, null, options);

        // Close the stream to avoid memory leaks
        if (imageStream != null) imageStream.close();

        final int imageHeight = options.outHeight;
        int largestWidth = options.outWidth;

        // Calculate the division ratio of the original size divided by the requested size
        int widthRatio = Math.round(((float) largestWidth / (float) toWidth));
        int heightRatio = Math.round(((float) imageHeight / (float) toHeight));
        int inSampleSize;

        // Taking the larger ratio keeps both sides at or under roughly the requested size.
        if (widthRatio > heightRatio) {
            inSampleSize = widthRatio;
        } else {
            inSampleSize = heightRatio;
        }

        // Check the options and finally load the scaled image
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(imageUri);

        try {
            scaledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
        } catch (OutOfMemoryError ex) {
            // There is one retry after asking for garbage collection. If it fails again, the
            // stream is closed and a new OutOfMemoryError is thrown.
            System.gc();
            if (imageStream != null) imageStream.close();
            imageStream = context.getContentResolver().openInputStream(imageUri);

            try {
                scaledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            } catch (OutOfMemoryError retryEx) {
                if (imageStream != null) imageStream.close();

                throw new OutOfMemoryError();
            }
        }

        // Always close the stream to avoid memory leaks
        if (imageStream != null) imageStream.close();

        return scaledBitmap;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Filtering smooths the result.
     */
    public Bitmap scaleBitmap(Bitmap image, int toWidth, int toHeight) {
        final int width = image.getWidth();
        final int height = image.getHeight();

        final float scaleX = (float) toWidth / width;
        final float scaleY = (float) toHeight / height;
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }

    public Bitmap scaleBitmapToHeight(Bitmap image, int toHeight) {
        final float height = image.getHeight();
        // The width follows the aspect ratio and is truncated, e.g. 400x300 at height 150 gives
        // ratio 0.5 and 200x150.
        final float ratio = toHeight / height;
        final int toWidth = (int) (image.getWidth() * ratio);

        return scaleBitmap(image, toWidth, toHeight);
    }

    /**
     * The destination must be a file Uri whose path is a filesystem path. The whole image is
     * compressed in memory first, and an existing file is overwritten.
     */
    public final void saveBitmap(Bitmap image, Uri destination,
                            Bitmap.CompressFormat format) throws IOException {
        // Create a bitmap image located on `destination` Uri
        File destinationFile = new File(destination.getPath());
        destinationFile.createNewFile();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Write the image into a stream
        image.compress(format, 80 /* Ignored for PNG */, bos);
        // Convert the stream into `byte` array
        byte[] imageBytes = bos.toByteArray();
        // Close the stream to free up the memory
        bos.close();

        FileOutputStream fOut = new FileOutputStream(destinationFile);
        try {
            fOut.write(imageBytes);
        } finally {
            fOut.close();
        }
    }
}
