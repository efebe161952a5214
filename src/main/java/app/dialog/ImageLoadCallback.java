package app.dialog;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

import app.callback.ResultCallback;

/**
 * Reports the end of a Picasso load into an image view to a ResultCallback: the view on success,
 * the error on failure.
 */
public class ImageLoadCallback implements Callback {

    public final ImageView imageView;
    public final ResultCallback callback;

    public ImageLoadCallback(ImageView imageView, ResultCallback callback) {
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(imageView);
    }

    @Override
    public void onError(Exception e) {
        callback.onFailure(e);
    }
}
