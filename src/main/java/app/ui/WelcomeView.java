/*
 * Welcome screen: a looping intro video plays behind sign-in and sign-up buttons, and those
 * buttons are enabled only while the terms toggle is on. prepareVideo creates the MediaPlayer from
 * a raw resource. Playback starts from surfaceCreated when videoStarted is false and from onResume
 * when a surface is held, and onStop releases and nulls the player so the next onResume prepares a
 * new one. Button and text taps go to a ProfilePresenter's model.
 */
package app.ui;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.obvovo.R;

import java.io.IOException;

import app.di.AppComponent;
import app.navigator.WaveNavigator;
import app.presenter.BasePresenter;
import app.presenter.ProfilePresenter;

public class WelcomeView extends BaseFragment {

    public static final int ZERO = 0;

    @Override
    public String getTitle() {
        return getString(R.string.welcome_title);
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance2();
        // The hosting activity must implement WaveNavigator; otherwise this cast throws
        // ClassCastException.
        return new ProfilePresenter(this, (WaveNavigator) getActivity());
    }

    public Button signInButton;
    public Button signUpButton;
    public ImageView termsIcon;
    public SurfaceView videoView;
    public HorizontalScrollView videoContainer;
    /**
     * Starts false. setUpListeners clicks the terms icon once, which flips it to true, so both
     * buttons begin enabled.
     */
    public boolean termsAccepted;
    public TextView termsText;
    public AnimatedVectorDrawableCompat termsAnimation;
    public SurfaceHolder surfaceHolder;
    /**
     * True once playback has been started for the current surface. surfaceDestroyed resets it, so
     * a new surface starts the video again.
     */
    public boolean videoStarted;
    public MediaPlayer mediaPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.view_welcome;
    }

    @Override
    public void bindViews(View v) {
        termsIcon = v.findViewById(R.id.ivAcceptTerms);
        // Called while termsAccepted is still false, so the icon first shows the
        // unselected-to-selected drawable.
        updateTermsIcon();
        signInButton = v.findViewById(R.id.btnSignin);
        signUpButton = v.findViewById(R.id.btnSignup);
        videoView = v.findViewById(R.id.svVideo);
        termsText = v.findViewById(R.id.tvTermsAndConditions);
        videoContainer = v.findViewById(R.id.hsvVideoContainer);

        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                WelcomeView.this.surfaceHolder = surfaceHolder;
                // Starts playback only when videoStarted is false; onResume sets the flag when it
                // starts the player on a held surface.
                if (!videoStarted) {
                    videoStarted = true;

                    if (mediaPlayer == null) {
                        // prepareVideo assigns the new player before preparing it, so mediaPlayer
                        // is non-null here even if preparation threw IOException.
                        prepareVideo();
                    }

                    mediaPlayer.setDisplay(WelcomeView.this.surfaceHolder);
                    mediaPlayer.start();
                    // Restarts whichever player the field holds when playback completes, which
                    // makes the video loop.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            MediaPlayer current = WelcomeView.this.mediaPlayer;
                            if (current != null) {
                                current.start();
                            }
                        }
                    });
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // Keeps the latest holder so that onResume can attach the player to it.
                WelcomeView.this.surfaceHolder = surfaceHolder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Cleared so that onResume does not attach to a destroyed surface, and so the next
                // surfaceCreated starts playback again.
                videoStarted = false;
                WelcomeView.this.surfaceHolder = null;
            }
        });
    }

    @Override
    public void setUpListeners() {
        termsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before the flag flips, so the animation is chosen from the old state:
                // unaccepted plays unselected-to-selected, and accepted plays
                // selected-to-unselected.
                updateTermsIcon();
                termsAnimation.start();
                termsAccepted = !termsAccepted;
                if (termsAccepted) {
                    signInButton.setEnabled(true);
                    signUpButton.setEnabled(true);
                } else {
                    signInButton.setEnabled(false);
                    signUpButton.setEnabled(false);
                }
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProfilePresenter) presenter).model.showOnboarding();
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfilePresenter) presenter).model.showSplash();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProfilePresenter) presenter).model.showHome();
            }
        });

        videoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch keeps the user from scrolling the video container.
                return true;
            }
        });

        // Accept the terms.
        termsIcon.performClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backArrowHidden = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new player is prepared on resume only when onStop has released and nulled the old one.
        if (mediaPlayer == null) {
            prepareVideo();
        }

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Scales the surface to the screen height while keeping the aspect ratio. Example: a
        // 1280x720 video on a 1920 px tall screen gives (1920/720)*1280 = 3413 px wide. A height
        // of 0 makes the float quotient infinite, and the int cast then gives Integer.MAX_VALUE,
        // or 0 if the width is also 0.
        lp.width = (int) (((float) screenHeight / (float) videoHeight) * (float) videoWidth);
        lp.height = screenHeight;
        videoView.setLayoutParams(lp);

        // Restarts playback when the surface is still available
        if (surfaceHolder != null && mediaPlayer != null) {
            videoStarted = true;
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.start();
            // Installs a listener with the same restart-on-completion behaviour as the one set in
            // surfaceCreated.
            mediaPlayer.setOnCompletionListener(new LoopCompletionListener(this));
        }
    }

    /**
     * Both callers invoke this only when mediaPlayer is null. It points a new player at the
     * intro_movie raw resource through an android.resource URI of this package and prepares it
     * synchronously; an IOException is swallowed.
     */
    public final void prepareVideo() {
        try {
            mediaPlayer = new MediaPlayer();

            Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() +
                    "/" + R.raw.intro_movie);

            mediaPlayer.setDataSource(getContext(), video);
            mediaPlayer.prepare();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // stop and reset may throw in some player states. The finally block still releases the
            // player and nulls the field, so the next onResume prepares a new one.
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Exception ex) {
                logger.warn("WelcomeViewImpl", "Error stopping?", ex);
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Stops the running animation and builds a new drawable chosen by the current termsAccepted
     * value; the caller starts it.
     */
    public final void updateTermsIcon() {
        if (termsAnimation != null) {
            termsAnimation.stop();
        }
        if (termsAccepted) {
            termsAnimation = AnimatedVectorDrawableCompat
                    .create(getContext(), R.drawable.ic_selected_to_ic_unselected);
        } else {
            termsAnimation = AnimatedVectorDrawableCompat
                    .create(getContext(), R.drawable.ic_unselected_to_ic_selected);
        }
        termsIcon.setImageDrawable(termsAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getScreenName() {
        return "WelcomeView";
    }
}
