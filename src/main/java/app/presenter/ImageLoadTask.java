/*
 * Runnable that opens the image URI as a URL connection instrumented by Firebase Performance and
 * decodes it into a Bitmap. The result is posted to the main looper for the crop view. It does
 * blocking network I/O itself and sends every view update through a main-looper Handler. On
 * IOException it posts an error log, a message and cancelCrop instead.
 */
package app.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obvovo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoadTask implements Runnable {
    public final ImageCropPresenter presenter;
    public final Uri uri;

    public ImageLoadTask(ImageCropPresenter imageCropPresenter, Uri uri2) {
        this.presenter = imageCropPresenter;
        this.uri = uri2;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap;
            // uri.toString() must form a valid URL; MalformedURLException is an IOException, so an
            // unparseable URI takes the same error path as a failed download.
            InputStream in = ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(uri.toString()).openConnection())).getInputStream();
            try {
                // Undecodable data raises no exception: decodeStream returns null, and that null
                // is what gets posted to the view.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The finally block closes the stream whether decoding returns or throws.
                in.close();
            }
            new Handler(presenter.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    presenter.view.cropImageView.setImageBitmap(bitmap);
                }
            });
        } catch (final IOException e) {
            // e is final so the posted runnable can log it later on the main thread.
            new Handler(presenter.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    presenter.settings.error("CropImageView", "Error loading photo, URI is " + ImageLoadTask.this.uri, e);
                    presenter.view.showMessage(R.string.error_photo_not_load);
                    presenter.cancelCrop();
                }
            });
        }
    }
}
