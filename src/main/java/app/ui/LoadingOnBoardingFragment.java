/*
 * Shows onboarding sync progress by growing a progress view, revealing a cropped icon and stepping
 * a status text, all driven by callbacks from the singleton ProgressTracker. Once the first layout
 * pass has measured the views, onViewCreated stores the sizes, the decoded wave bitmap and fresh
 * loaded and failed flags on the OnBoardingPresenter. The listener installed in onCreate reads
 * those values on each progress report and posts view changes to the main looper as
 * LoadingLayoutUpdater and TextSetRunnable. The presenter's ready and failed flags coordinate
 * onCount with the final progress report, and onDestroy detaches the listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.di.AppComponent;
import app.navigator.SearchNavigator;
import app.presenter.BasePresenter;
import app.presenter.OnBoardingPresenter;
import app.presenter.OnBoardingWaiter;
import app.push.ProgressTracker;

import com.obvovo.R;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.usesCase.error.WaveErrors;

public class LoadingOnBoardingFragment extends BaseFragment {
  public ImageView loadingIcon;
  /**
   * Receives the cropped icon built in onProgress, while loadingIcon only supplies the crop size.
   */
  public ImageView loadingNegativeIcon;
  public TextView loadingStatus;
  /**
   * Its height is replaced on each progress report, and its measured height before the first
   * report becomes the starting height added to every later value.
   */
  public View progressView;
  public RelativeLayout rootLayout;

  @Override public String getTitle() {
    return "";
  }

  @Override public int getLayoutId() {
    return R.layout.view_loading_on_boarding;
  }

  @Override public BasePresenter createPresenter() {
    AppComponent component = AppComponent.getInstance2();
    return new OnBoardingPresenter(this, (SearchNavigator) getActivity(),
        component.getUserSession(), component.getDispatcher());
  }

  @Override public String getViewName() {
    return "LoadingOnBoardingView";
  }

  @Override public void initViews(View view) {
    loadingIcon = (ImageView) view.findViewById(R.id.ivLoading);
    loadingNegativeIcon = (ImageView) view.findViewById(R.id.ivLoadingNegative);
    loadingStatus = (TextView) view.findViewById(R.id.tvLoadingStatus);
    progressView = view.findViewById(R.id.vProgress);
    rootLayout = (RelativeLayout) view.findViewById(R.id.root);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    backArrowHidden = true;
    // Replaces whatever listener the singleton tracker held, so only the most recently created
    // fragment receives progress.
    ProgressTracker.getInstance().listener = new ProgressTracker.ProgressListener() {

          // Marks the presenter ready, and recycle runs here only when the final progress report
          // has not already flagged a failure.
          @Override public void onCount(final int count) {
            OnBoardingPresenter presenter = (OnBoardingPresenter) LoadingOnBoardingFragment.this.presenter;
            presenter.ready = true;
            if (!presenter.failed) {
              presenter.recycle();
            }
          }

          @Override public void onProgress(final int index, final int count) {
            OnBoardingPresenter presenter = (OnBoardingPresenter) LoadingOnBoardingFragment.this.presenter;
            presenter.settings
                .debug("LoadingOnBoardingPresenter", "Contact sync progress index " + index + "/" + count);

            // progress on a scale of 0..200
            int percents = (index * 200) / count;

            // At full progress, recycle runs at once if onCount has already marked the presenter
            // ready; otherwise the presenter is flagged failed, which keeps onCount from recycling
            // later, and an OnBoardingWaiter starts on its own thread.
            if (percents == 200) {
              if (!presenter.ready) {
                presenter.failed = true;

                new Thread(new OnBoardingWaiter(presenter)).start();
              } else {
                presenter.recycle();
              }
            }

            // map progress percents from 200 to size of progress view
            float progressPercents = (float) percents / 200f;
            // For example, index 3 of count 4 gives percents 150 and a factor of 0.75, so with a
            // sampleSize of 800 the view grows by 600 before the starting height is added.
            int height = (int) (progressPercents * presenter.sampleSize);

            // how far the progress view reaches past the top of the icon
            int top = presenter.view.progressView.getMeasuredHeight() - presenter.orientation;

            // add the initial progress height
            height = height + presenter.height;

            final LoadingOnBoardingFragment layout = presenter.view;
            int cutWidth = layout.loadingIcon.getMeasuredWidth();
            int cutHeight = presenter.view.loadingIcon.getMeasuredHeight();

            // cut image before it gets loaded; also account for image to disappear completely

            Bitmap image = null;

            Bitmap bitmap = presenter.bitmap;
            // A crop is built only while a bitmap is loaded, the progress view already reaches
            // past the icon's top and the icon is not yet fully revealed; otherwise image stays
            // null and the icon is left unchanged.
            if (bitmap != null && top > 0 && !presenter.loaded) {
              int offset = cutHeight - top;
              // offset is the first revealed row, e.g. cutHeight 100 and top 30 give 70, so the
              // bottom 30 rows show; once top passes the icon height the whole icon shows and
              // loaded stops further crops.
              if (offset < 0) {
                presenter.loaded = true;
                offset = 0;
              }

              image = Bitmap.createBitmap(cutWidth, cutHeight, Bitmap.Config.ARGB_8888);
              Canvas mCanvas = new Canvas(image);
              Paint mPaint = new Paint();
              Rect rect = new Rect(0, 0, cutWidth, cutHeight);

              mPaint.setAntiAlias(true);
              mPaint.setFilterBitmap(true);
              mPaint.setDither(true);

              // clear the canvas and fill the part of the icon covered by the progress
              mCanvas.drawARGB(0, 0, 0, 0);
              mPaint.setColor(Color.parseColor("#BAB399"));
              mCanvas.drawRect(0, offset, cutWidth, cutHeight, mPaint);

              // SRC_IN keeps the bitmap only where the rectangle was filled, so rows above offset
              // stay transparent.
              mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

              // Using the same rect as source and destination copies the bitmap's top-left area at
              // the icon's measured size without scaling.
              mCanvas.drawBitmap(bitmap, rect, rect, mPaint);
            }

            // The update is posted to the main looper so it runs on the thread that owns the
            // views, and it is dropped when the fragment has no activity.
            if (layout.getActivity() != null) {
              Handler handler = new Handler(layout.getActivity().getApplicationContext().getMainLooper());
              handler.post(new LoadingLayoutUpdater(layout, height, image));
            }

            String statusText;

            // status steps use a 0..100 scale
            int percent = percents / 2;

            // Each 20-point band picks one string, and any value of 100 or more, including one
            // from an index beyond count, selects loaded_100.
            if (percent < 20) {
              statusText = presenter.getString2(R.string.loaded_0);
            } else if (percent >= 20 && percent < 40) {
              statusText = presenter.getString2(R.string.loaded_20);
            } else if (percent >= 40 && percent < 60) {
              statusText = presenter.getString2(R.string.loaded_40);
            } else if (percent >= 60 && percent < 80) {
              statusText = presenter.getString2(R.string.loaded_60);
            } else if (percent >= 80 && percent < 100) {
              statusText = presenter.getString2(R.string.loaded_80);
            } else if (percent >= 100) {
              statusText = presenter.getString2(R.string.loaded_100);
            } else {
              statusText = "";
            }

            final LoadingOnBoardingFragment view = presenter.view;
            if (view.getActivity() != null) {
              Handler handler = new Handler(view.getActivity().getApplicationContext().getMainLooper());
              // The status text is posted separately, with its own activity check, after the
              // layout update.
              handler.post(new TextSetRunnable(view, statusText));
            }
          }

          @Override public void onError(final Throwable e) {
            if (e instanceof WaveErrors) {
              int error = ((WaveErrors) e).errorCode;
              // Error code -1 switches the model to the no-connection state, while any other
              // WaveErrors code and every other throwable is only logged.
              if (error == -1) {
                ((OnBoardingPresenter) LoadingOnBoardingFragment.this.presenter).model.showNoConnection();

                return;
              }
            }

            logger.warn("LoadingOnBoardingViewImpl", "Silently ignoring", e);
          }
        };
  }

  @Override public void setListeners() {
  }

  @Override public void onDestroy() {
    // Clearing the tracker's listener stops further callbacks from reaching this fragment and its
    // presenter after destruction.
    ProgressTracker.getInstance().listener = null;

    super.onDestroy();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ViewTreeObserver vto = loadingIcon.getViewTreeObserver();
    // Setup waits for the first global layout pass, when measured sizes are available, and the
    // listener removes itself so it runs once per view creation.
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        loadingIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        OnBoardingPresenter presenter = (OnBoardingPresenter) LoadingOnBoardingFragment.this.presenter;
        presenter.model.showSearchEmpty();

        // The last GPS fix is preferred, with the network provider as fallback; a
        // SecurityException, thrown without location permission, skips storing both the wake-up
        // time and the location.
        try {
          LocationManager locationManager = (LocationManager) presenter.getContext()
              .getSystemService(Context.LOCATION_SERVICE);
          Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

          if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          }

          if (location != null) {
            presenter.interactor
                .setLastWakeUpTime(presenter.repository.currentTimeMillis());

            presenter.interactor
                .setLastLocation(new GeoPoint(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy()));
          }
        } catch (SecurityException ignored) {
        }

        // Resetting these flags lets a new view start cropping and completion handling afresh.
        presenter.loaded = false;
        presenter.failed = false;

        // capture layout measurements to resize wave progress image
        int width = presenter.view.rootLayout.getMeasuredHeight();
        presenter.width = width;

        // progress range: root height minus the initial progress height
        int height = presenter.view.progressView.getMeasuredHeight();
        presenter.height = height;
        // For example, a root measuring 1000 and a progress view starting at 200 give a range of
        // 800, so full progress makes the view 1000 tall.
        presenter.sampleSize = width - height;

        // Half the root height minus half the icon height, which onProgress subtracts from the
        // progress view's height to get top.
        int orientation = (presenter.view.rootLayout.getMeasuredHeight() / 2) - (presenter.view.loadingIcon.getMeasuredHeight() / 2);
        presenter.orientation = orientation;

        Bitmap bitmap = BitmapFactory.decodeResource(presenter.getContext()
            .getResources(), R.drawable.ic_loading_wave_white);
        // This bitmap is the source for every crop in onProgress, and until it is set no crop is
        // built.
        presenter.bitmap = bitmap;
      }
    });
  }
}
