/*
 * Applies one progress update to LoadingOnBoardingFragment by setting the progress view's height
 * and, when given, a new cropped icon; onProgress posts it to the main looper.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public class LoadingLayoutUpdater implements Runnable {
  public final LoadingOnBoardingFragment view;
  public final int height;
  public final Bitmap bitmap;

  public LoadingLayoutUpdater(final LoadingOnBoardingFragment view, final int height, final Bitmap bitmap) {
    this.view = view;
    this.height = height;
    this.bitmap = bitmap;
  }

  @Override public void run() {
    RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) view.progressView.getLayoutParams();
    pr.height = height;
    view.progressView.setLayoutParams(pr);

    // set offset image

    if (bitmap != null) {
      // A null bitmap leaves the previously set cropped icon in place.
      view.loadingNegativeIcon.setImageBitmap(bitmap);
    }
  }
}
