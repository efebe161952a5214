/*
 * Loads the image at url with Picasso, resizes it to the avatar view's layout width and height,
 * centre-crops it, and delivers the result to the view's photoCallback target.
 */
package app.dialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obvovo.components.AvatarImageView;

public class AvatarLoadRunnable implements Runnable {

    public final String url;
    public final AvatarImageView view;

    public AvatarLoadRunnable(final AvatarImageView view, final String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        final RequestCreator request = Picasso.get().load(this.url);
        // The layout params must hold concrete pixel sizes, because match_parent and wrap_content
        // are negative constants.
        request.resize(this.view.getLayoutParams().width, this.view.getLayoutParams().height);
        request.centerCrop();
        request.into(this.view.photoCallback);
    }
}
