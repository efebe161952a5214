/*
 * One-shot global-layout listener that waits until a WaveConfigurationView's positive button has
 * been laid out, then shows a walkthrough bubble anchored to it. It also replaces the button's
 * click handler. The new handler creates a wave directly with the presenter's selected duration,
 * on a new thread, and reports to WaveOpenCallback.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.obvovo.R;

import app.core2.WalkthroughBuilder;
import app.presenter.WaveConfigurationPresenter;
import app.presenter.WaveOpenCallback;
import app.usecase.WaveCreateTask;

public class WalkthroughLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final WaveConfigurationView fragment;

    public WalkthroughLayoutListener(WaveConfigurationView f) {
        this.fragment = f;
    }

    @Override
    public void onGlobalLayout() {
        int[] loc = new int[2];

        // Unregister first so that later layout passes do not show the walkthrough again.
        fragment.positiveButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        fragment.positiveButton.getLocationInWindow(loc);

        // x is the button's right edge in window coordinates.
        int x = loc[0] + fragment.positiveButton.getMeasuredWidth();
        // Example: button top 800, screen width 1080, button height 120 gives y = 800 + 270 - 30 =
        // 1040.
        int y = loc[1] + fragment.getContext().getResources().getDisplayMetrics().widthPixels / 4
                - fragment.positiveButton.getMeasuredHeight() / 4;

        WalkthroughBuilder builder = new WalkthroughBuilder(fragment.getContext());

        // y is passed before x. The twelfth argument is the horizontal centre of the button.
        builder.showWalkthrough(
                fragment.rootLayout,
                y,
                x,
                fragment.getString(R.string.walkthrough_choose_duration_title),
                fragment.getString(R.string.walkthrough_choose_duration_body),
                null,
                null,
                null,
                null,
                true,
                loc[0] + fragment.positiveButton.getMeasuredWidth()/2,
                0
        );

        // This replaces the listener set in setListeners, so during the walkthrough a tap skips
        // the requestState dispatch and the firstLoad latch.
        fragment.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) fragment.presenter;

                presenter.view.showProgress();

                presenter.userSettings.getMapType();

                // The task runs off the main thread, and WaveOpenCallback receives its result.
                new Thread(new WaveCreateTask(
                        presenter.waveRepositories,
                        presenter.selectedDuration(),
                        new WaveOpenCallback(presenter)
                )).start();
            }
        });
    }

}
