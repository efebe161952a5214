/*
 * Plays a video from a URL passed in the intent and closes itself when playback ends or fails.
 * onCreate validates the URL and wires the completion, error and prepared listeners.
 * onResumeFragments shows a loading dialog until the player is prepared and resumes from
 * savedPosition, which onPause and the saved instance state keep up to date.
 */
package com.obvovo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvovo.utils.AlertUtils;
import com.obvovo.widget.LoadingDialog;

/**
 * Show the video
 */
public class VideoActivity extends AppCompatActivity {

    VideoView videoView;

    /**
     * Playback position in milliseconds, restored from saved state or taken when pausing, and
     * sought to on each resume.
     */
    int savedPosition = 0;

    /**
     * Tells onResumeFragments whether the loading dialog is still needed; it is reset in onStop.
     */
    boolean prepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Returning here leaves videoView null, so onResumeFragments calls showErrorAndFinish
        // again, where the isFinishing check prevents a second alert.
        if (getIntent().getExtras() == null) {
            showErrorAndFinish();
            return;
        }

        String url = getIntent().getExtras().getString("video_url");
        if (url == null || url.isEmpty()) {
            showErrorAndFinish();
            return;
        }

        videoView = (VideoView) findViewById(R.id.video);

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!isFinishing()) {
                    LoadingDialog.hide();
                    finish();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {

                // The alert and finish are posted to the UI thread. Returning true marks the error
                // as handled, so the completion listener is not called as well.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showErrorAndFinish();
                    }
                });
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (!isFinishing()) {
                    LoadingDialog.hide();
                }
            }
        });
    }

    private void showErrorAndFinish() {
        // Guarded by isFinishing so several error paths in a row show one alert and call finish
        // once.
        if (!isFinishing()) {
            AlertUtils.show(this, getString(
                    R.string.error_video) + ". " + getString(R.string.try_again_later));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (videoView != null) {
            // Saved here so a recreated activity resumes at the same point through
            // onRestoreInstanceState.
            outState.putInt("position", videoView.getCurrentPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onResume, so the position is already in place when onResumeFragments seeks.
        savedPosition = savedInstanceState.getInt("position", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The loading dialog is shown until the video is first prepared, completes or the
        // activity pauses.
        if (!prepared) {
            LoadingDialog.show(getSupportFragmentManager());
        }
        if (videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        } else {
            showErrorAndFinish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoadingDialog.hide();
        // on pause, save the position
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The VideoView releases its player with the surface and prepares again on return.
        prepared = false;
    }
}
