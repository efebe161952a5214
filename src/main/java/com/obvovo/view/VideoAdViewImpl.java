/*
 * Plays a video in a VideoView, keeping the playback position across pause, resume and fragment
 * recreation. onViewCreated passes the URL from the arguments to the presenter, and setVideoUrl is
 * the method that loads a URL into the player. onPause records the position and pauses, onResume
 * seeks back and starts, and the position is also carried through the saved-state bundle under
 * "position". Prepare, completion and error events from the player go to the presenter.
 */
package com.obvovo.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.VideoAdNavigator;
import com.obvovo.presenter.VideoAdPresenter;

public class VideoAdViewImpl extends BaseViewImpl<VideoAdPresenter> implements MvpView {
    /**
     * The URL is stored under "browser_url", the key onViewCreated reads back; building the
     * fragment any other way leaves getArguments() null there.
     */
    public static VideoAdViewImpl newInstance(String url) {
        VideoAdViewImpl view = new VideoAdViewImpl();
        Bundle args = new Bundle();
        args.putString("browser_url", url);
        view.setArguments(args);
        return view;
    }

    private VideoView videoView;
    /**
     * Position in milliseconds. The starting value 0 means playback begins at the start, and it is
     * kept when no saved state exists.
     */
    private int playbackPosition = 0;

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Hides the loading indicator first, then seeks to the stored position and starts. A missing
     * videoView is reported to the presenter as a playback error instead of being thrown.
     */
    private void startPlayback() {
        hideLoading();
        if (videoView != null) {
            videoView.seekTo(playbackPosition);
            videoView.start();
        } else {
            presenter.onPlaybackError();
        }
    }

    @Override
    protected void bindViews(View view) {
        videoView = view.findViewById(R.id.vvVideo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the loading indicator on pause, so it is already visible on return until
        // startPlayback hides it.
        showLoading();
        if (videoView != null) {
            // The position is captured whether playing or already paused; playback is paused
            // only while playing.
            playbackPosition = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (videoView != null) {
            // Saves the field, which holds the value recorded in the latest onPause, rather than
            // reading the player again.
            outState.putInt("position", playbackPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onUrlReceived(getArguments().getString("browser_url"));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, so the field keeps its 0. This callback runs
        // before onResume, so a restored value is in place when startPlayback seeks.
        if (savedInstanceState != null) {
            playbackPosition = savedInstanceState.getInt("position", 0);
        }
    }

    @Override
    protected void setupListeners() {
        // These listeners go on videoView without a null check, so R.id.vvVideo has to exist in
        // the layout.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                presenter.onPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                presenter.onCompletion();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                presenter.onPlaybackError();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called for this failure.
                return true;
            }
        });
    }

    @Override
    protected VideoAdPresenter createPresenter() {
        return AppComponent.getInstance().videoAdPresenter(this, (VideoAdNavigator) getActivity());
    }

    public void setVideoUrl(String url) {
        // Creates a new MediaController on every call to provide the standard play, pause and seek
        // controls. Uri.parse does not check the address, so a bad URL only shows up later through
        // the error listener.
        MediaController mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public String getScreenName() {
        return "VideoAdView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_video;
    }
}
