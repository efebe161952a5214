package app.dialog;

import com.squareup.picasso.l_2;
import com.squareup.picasso.o_2;
import com.obvovo.components.AvatarImageView;

/**
 * Builds a request for url sized from the view's layout params and hands the view's photoCallback
 * to it.
 */
public class AvatarLoadRunnable implements Runnable {

    public final String url;
    public final AvatarImageView view;

    public AvatarLoadRunnable(final AvatarImageView view, final String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        final o_2 request = l_2.d().e(this.url);
        request.b.b(this.view.getLayoutParams().width, this.view.getLayoutParams().height);
        request.e();
        request.d(this.view.photoCallback);
    }
}
