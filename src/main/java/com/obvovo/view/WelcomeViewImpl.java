/*
 * Shows the welcome screen: a looping intro video behind a horizontal scroll container, a terms
 * icon that enables or disables the sign-in and sign-up buttons, and a terms link, with clicks
 * forwarded to WelcomePresenter. A MediaPlayer is prepared in onResume or in surfaceCreated,
 * whichever finds the field null. It starts once both a player and a SurfaceHolder exist, and
 * videoStarted keeps the two start paths from both starting the same surface. onStop releases the
 * player and clears the field, so the next resume builds a new one. Each completion listener
 * restarts playback, making the video loop.
 */
package com.obvovo.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.WelcomeNavigator;
import com.obvovo.presenter.WelcomePresenter;

import java.io.IOException;

public class WelcomeViewImpl extends BaseViewImpl<WelcomePresenter> implements MvpView {
    private SurfaceView videoView;
    private TextView termsText;
    private MediaPlayer mediaPlayer;
    private HorizontalScrollView videoContainer;
    /**
     * Whether the terms are accepted; the click handler flips it and enables or disables both
     * buttons to match.
     */
    private boolean accepted;
    private ImageView acceptTermsIcon;
    /**
     * Current icon animation, rebuilt by updateAcceptIcon in the direction leading away from the
     * current accepted state.
     */
    private AnimatedVectorDrawableCompat acceptAnimation;
    /**
     * True from the start of playback on the current surface until that surface is destroyed;
     * stops surfaceCreated from starting playback a second time.
     */
    private boolean videoStarted;
    /**
     * Holder of the live surface, null when there is none; startVideoPlayback attaches the player
     * only when it is set.
     */
    private SurfaceHolder surfaceHolder;
    private Button signInButton;
    private Button signUpButton;

    public static WelcomeViewImpl newInstance() {
        return new WelcomeViewImpl();
    }

    public void disableButtons() {
        signInButton.setEnabled(false);
        signUpButton.setEnabled(false);
    }

    public void enableButtons() {
        signInButton.setEnabled(true);
        signUpButton.setEnabled(true);
    }

    @Override
    protected WelcomePresenter createPresenter() {
        return AppComponent.getInstance()
                .createWelcomePresenter(this, (WelcomeNavigator) getActivity());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.welcome_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_welcome;
    }

    @Override
    protected void bindViews(View v) {
        acceptTermsIcon = v.findViewById(R.id.ivAcceptTerms);
        // Sets the initial icon from the current accepted value before any listener exists.
        updateAcceptIcon();
        signInButton = v.findViewById(R.id.btnSignin);
        signUpButton = v.findViewById(R.id.btnSignup);
        videoView = v.findViewById(R.id.svVideo);
        termsText = v.findViewById(R.id.tvTermsAndConditions);
        videoContainer = v.findViewById(R.id.hsvVideoContainer);

        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                surfaceHolder = holder;

                // Starts only if startVideoPlayback has not already done so for this surface.
                if (!videoStarted) {
                    videoStarted = true;
                    if (mediaPlayer == null) {
                        prepareVideo();
                    }
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.start();
                    // Restarting on completion makes the intro loop; the null check skips the
                    // restart once onStop has released and cleared the player.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                    });
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Reset so that the next created surface starts playback again.
                videoStarted = false;
                surfaceHolder = null;
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipDefaultSetup = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onStop the field is null, so each resume builds and prepares a fresh player.
        if (mediaPlayer == null) {
            prepareVideo();
        }
        startVideoPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer == null) return;
        try {
            // stop or reset may throw on a player in an invalid state; finally still releases it
            // and clears the field, so no released player is reused.
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupListeners() {
        acceptTermsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateAcceptIcon();
                acceptAnimation.start();
                // Order matters: the animation is built from the old accepted value and started
                // before the flag flips.
                accepted = !accepted;
                if (accepted) {
                    enableButtons();
                } else {
                    disableButtons();
                }
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.openTerms();
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.signIn();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.signUp();
            }
        });

        videoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot scroll the video
                // container.
                return true;
            }
        });

        // Runs the accept handler once: with accepted initially false, the icon animates to
        // selected, accepted becomes true and both buttons are enabled.
        acceptTermsIcon.performClick();
    }

    @Override
    public String getScreenName() {
        return "WelcomeView";
    }

    private void updateAcceptIcon() {
        if (acceptAnimation != null) {
            acceptAnimation.stop();
        }
        if (accepted) {
            // Selected-to-unselected when already accepted, the reverse otherwise, so the started
            // animation always shows the coming toggle.
            acceptAnimation = AnimatedVectorDrawableCompat.create(getContext(),
                    R.drawable.ic_selected_to_ic_unselected);
        } else {
            acceptAnimation = AnimatedVectorDrawableCompat.create(getContext(),
                    R.drawable.ic_unselected_to_ic_selected);
        }
        acceptTermsIcon.setImageDrawable(acceptAnimation);
    }

    private void prepareVideo() {
        try {
            mediaPlayer = new MediaPlayer();
            Uri videoSource = Uri
                    .parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.intro_movie);
            mediaPlayer.setDataSource(getContext(), videoSource);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // Nothing to do
        }
    }

    private void startVideoPlayback() {
        final int vidWidth = mediaPlayer.getVideoWidth();
        final int vidHeight = mediaPlayer.getVideoHeight();

        final Activity activity = getActivity();
        final int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        final ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
        // Fills the window height and keeps the aspect ratio: a 640x360 video in an 1800 px tall
        // window gets height 1800 and width 1800/360 * 640 = 3200, wider than the screen inside
        // the horizontal container.
        videoViewLayoutParams.width = (int) (((float) windowHeight / (float) vidHeight) * vidWidth);
        videoViewLayoutParams.height = windowHeight;
        videoView.setLayoutParams(videoViewLayoutParams);

        // Playback starts here only if the surface already exists; otherwise surfaceCreated starts
        // it later.
        if (surfaceHolder != null && mediaPlayer != null) {
            videoStarted = true;
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });
        }
    }
}
