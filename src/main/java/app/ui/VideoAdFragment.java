/*
 * Full-screen video player for an ad whose URL arrives in the "browser_url" argument. Playback is
 * driven by the lifecycle: onResume shows progress, seeks to the saved position and starts, and
 * onPause records the position and pauses. The prepared listener hides progress, completion closes
 * the screen, and errors post an error-and-exit runnable to the main thread. The position also
 * survives recreation through the saved instance state bundle.
 */
package app.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.obvovo.R;

import app.di.AppComponent;
import app.navigator.ScreenNavigator;
import app.presenter.BasePresenter;
import app.presenter.ConfigPresenter;
import app.presenter.ErrorAndExitRunnable;

public class VideoAdFragment extends BaseViewFragment {
    public VideoView videoView;
    /**
     * Playback position in milliseconds, starting at 0, that is written by onPause and
     * onViewStateRestored and read by onResume and onSaveInstanceState.
     */
    public int savedPosition = 0;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_video;
    }

    @Override
    public String getScreenName() {
        return "VideoAdView";
    }

    @Override
    public void initViews(View view) {
        videoView = view.findViewById(R.id.vvVideo);
    }

    @Override
    public void setListeners() {
        // Hides the progress that onResume showed, once the media is ready to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ((ConfigPresenter) presenter).view.hideProgress();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ((ConfigPresenter) presenter).view.hideProgress();
                ((ConfigPresenter) presenter).model.closeScreen();
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; the exit runnable is posted to the main looper.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ConfigPresenter configPresenter = (ConfigPresenter) presenter;
                new Handler(configPresenter.getContext().getMainLooper()).post(new ErrorAndExitRunnable(configPresenter));
                return true;
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent appComponent = AppComponent.getInstance2();
        ScreenNavigator activity = (ScreenNavigator) getActivity();
        return new ConfigPresenter(this, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
        // The position is saved whether playing or already paused; playback is paused only
        // while playing.
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress stays visible until the prepared listener fires, or until onPause hides it.
        showProgress();

        if (videoView != null) {
            // Because onViewStateRestored runs before onResume, a recreated fragment resumes at
            // the restored position instead of 0.
            videoView.seekTo(savedPosition);
            videoView.start();
        } else {
            ConfigPresenter configPresenter = (ConfigPresenter) presenter;
            new Handler(configPresenter.getContext().getMainLooper()).post(new ErrorAndExitRunnable(configPresenter));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (videoView != null) {
            // Saves the position captured in the last onPause, not a live read from the player.
            outState.putInt("position", savedPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BasePresenter presenter = (ConfigPresenter) this.presenter;
        // The URL is parsed without a null check, so the "browser_url" argument is required.
        String url = getArguments().getString("browser_url");
        VideoAdFragment videoAdView = (VideoAdFragment) presenter.view;
        MediaController mediaController = new MediaController(videoAdView.getContext());
        videoAdView.videoView.setMediaController(mediaController);
        videoAdView.videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to 0 when the bundle has no "position" entry, so playback starts from the
            // beginning.
            savedPosition = savedInstanceState.getInt("position", 0);
        }
    }
}
