/*
 * Main wave screen, built on a WavePresenter assembled from AppComponent. Taps on the contact
 * list, refresh control, profile button and add menu are forwarded to that presenter. onCreateView
 * shows the stored user's avatar and reloads contacts; onResume installs the ProgressTracker
 * listener, reloads contacts after the first load and may check the app version; onPause removes
 * that listener. The walkthrough starts from showWaveDialog. It disables clickables except the
 * tagged contact tile and places WalkthroughBuilder overlays from on-screen coordinates; each
 * overlay button restores clickables, re-enables refresh and resumes the presenter.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.obvovo.R;
import com.obvovo.ObvoVo;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.User;
import com.obvovo.usesCase.error.WaveErrors;

import app.push.ProgressTracker;
import app.dialog.WaveAlertDialog;
import app.di.AppComponent;
import app.navigator.MainNavigator;
import app.core.UserSettings;
import app.core2.AppUpdateHelper;
import app.core2.WalkthroughBuilder;
import app.concurrent.AppExecutor;
import app.dialog.CurrentUserListener;
import app.presenter.BasePresenter;
import app.presenter.RateAppTask;
import app.presenter.PushTokenOrAvatarTask;
import app.presenter.AppVersionCallback2;
import app.presenter.RefreshDoneRunnable;
import app.presenter.WavePresenter;
import app.presenter.LoginCompleteListener;
import app.presenter.WaveContactsCallback;
import app.usecase.AppVersionChecker;
import app.usecase.FetchAppVersionTask;
import app.usecase.UseCaseProvider;
import app.usecase.ShowRateAppTask;

/**
 * Only retryWhenReady and showWalkthroughWhenReady check presenter for null. Every other use casts
 * it directly to the WavePresenter that createPresenter builds.
 */
public class WaveView extends BaseFragment {

    /**
     * Used as the refresh indicator's start offset and as the zero coordinates passed to
     * WalkthroughBuilder.
     */
    public static final int ZERO = 0;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView waveList;
    public LinearLayout searchButton;
    public RelativeLayout profileButton;
    public ScrollView addOptions;
    public AvatarImageView profileAvatar;
    public View profileLiveView;
    public ImageButton addButton;
    /**
     * Created in onCreate, set as ProgressTracker's listener field in onResume, and cleared from
     * it in onPause.
     */
    public ProgressTracker.ProgressListener waveListener;
    public LinearLayout createGroupButton;
    public LinearLayout waveAnyoneButton;
    public LinearLayout inviteFriendsButton;
    public FrameLayout rootView;
    /**
     * Set by showWalkthroughWhenReady when no presenter exists yet. onViewCreated checks it and
     * calls that method again.
     */
    public boolean pendingWalkthrough;

    @Override
    public BasePresenter createPresenter() {
        final AppComponent component = AppComponent.getInstance2();
        // The hosting activity must implement MainNavigator; otherwise this cast throws
        // ClassCastException.
        final MainNavigator navigator = (MainNavigator) getActivity();
        return new WavePresenter(this, navigator, component.createSyncScheduler(),
                component.getUserSession(), component.createPollingTask(),
                component.createLoadRepository(), component.createRosterStore(),
                component.createMapManager(), component.getEventBus(),
                component.createPermissionHelper(), component.createRetryPollingTask(),
                component.createVoiceChannel(), component.createTimestampProvider(),
                component.getDispatcher(), component.createUnidirectionalUseCase(),
                component.createUserRepository(), component.createEventSource(),
                new AppUpdateHelper(component.getFileCache()), component.createSyncContext(),
                component.createConfigStore(), component.createCountStore(),
                component.createSyncRepository(), component.dataStore);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_wave;
    }

    @Override
    public String getTitle() {
        return getString(R.string.wave);
    }

    @Override
    public String getScreenName() {
        return "WaveView";
    }

    @Override
    public void bindViews(View v) {
        rootView = v.findViewById(R.id.rootView);

        addOptions = v.findViewById(R.id.svAddOptions);
        addButton = v.findViewById(R.id.ibtnAdd);
        waveList = v.findViewById(R.id.rvWaveList);
        searchButton = v.findViewById(R.id.llSearchButton);
        profileAvatar = v.findViewById(R.id.rivProfile);
        profileLiveView = v.findViewById(R.id.vProfileLive);
        profileButton = v.findViewById(R.id.llBtnProfile);

        refreshLayout = v.findViewById(R.id.srlRefresh);
        // The spinner moves from offset 0 to the app bar height. For example, an appbar_height of
        // 56 dp at density 3 gives getDimension 168.0, so the end offset is 168 px.
        refreshLayout.setProgressViewOffset(false, ZERO,
                (int) getResources().getDimension(R.dimen.appbar_height));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_blue_light));

        createGroupButton = v.findViewById(R.id.llBtnCreateGroup);
        waveAnyoneButton = v.findViewById(R.id.llBtnWaveAnyone);
        inviteFriendsButton = v.findViewById(R.id.llBtnInviteFriends);
    }

    @Override
    public void setUpListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logSearchClicked();
                ((WavePresenter) presenter).model.hideMembers();
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WavePresenter) presenter).model.showPendingRequests();
            }
        });

        // The add button toggles the same walkthrough animation that each add-menu option below
        // also toggles before its own action.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WavePresenter) presenter).toggleWalkthroughAnimation();
            }
        });

        // A swipe calls loadContacts. stopRefreshing clears the spinner, and waveListener.onError
        // calls it for an error code of -1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((WavePresenter) presenter).loadContacts();
            }
        });

        // Each add-menu option follows the same order: log its own click event, toggle the
        // walkthrough animation, then open its destination through the presenter's model.
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.logCreateGroupClicked();
                ((WavePresenter) presenter).toggleWalkthroughAnimation();
                ((WavePresenter) presenter).model.hideMainTabs();
            }
        });

        waveAnyoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.logWaveAnyoneClicked();
                ((WavePresenter) presenter).toggleWalkthroughAnimation();
                ((WavePresenter) presenter).model.showContactsError();
            }
        });

        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.logInviteFriendsClicked();
                ((WavePresenter) presenter).toggleWalkthroughAnimation();
                ((WavePresenter) presenter).model.showPrompt();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker reports the following count here. The empty-count branch posts
        // RefreshDoneRunnable through a Handler on the presenter context's main looper, so that
        // runnable runs on the UI thread whichever thread onCount is called on.
        waveListener = new ProgressTracker.ProgressListener() {
            @Override
            public void onCount(int followingCount) {
                final WavePresenter wavePresenter = (WavePresenter) presenter;
                // A count of 1 or more reloads contacts; 0 or any negative count only posts the
                // refresh-done step.
                if (followingCount > 0) {
                    wavePresenter.reloadContacts();
                } else {
                    new Handler(wavePresenter.getContext().getMainLooper())
                            .post(new RefreshDoneRunnable(wavePresenter));
                }
            }

            @Override
            public void onProgress(int followingCount, int unfollowingCount) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Only a WaveErrors whose errorCode is -1 stops the spinner and shows the
                // no-connection state. Any other WaveErrors, and any other throwable, is logged as
                // a warning and otherwise ignored.
                if (e instanceof WaveErrors) {
                    if (((WaveErrors) e).errorCode == -1) {
                        final WavePresenter wavePresenter = (WavePresenter) presenter;
                        stopRefreshing();
                        wavePresenter.model.showNoConnection();
                    } else {
                        logger.warn("WaveViewImpl", "Silently ignoring", e);
                    }
                } else {
                    logger.warn("WaveViewImpl", "Silently ignoring", e);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views must be bound during super.onCreateView, because profileAvatar is used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final WavePresenter wavePresenter = (WavePresenter) presenter;
        // The avatar is filled from stored settings before any network call. The timer views are
        // hidden first so nothing of an earlier user stays on screen.
        User user = new User();
        user.setId(wavePresenter.userSession.getOwnUserId());
        user.setNickname(wavePresenter.userSession.getNickname());
        user.setMsisdn(wavePresenter.userSession.getOwnMsisdn());
        user.setPhoto(wavePresenter.userSession.getPhoto());
        profileAvatar.hideTimerViews();
        profileAvatar.loadUser(user, true);
        // After the stored avatar is on screen, a stored value is loaded from messageRepo and
        // passed to a PushTokenOrAvatarTask built with this presenter and the argument 1.
        wavePresenter.messageRepo.loadValue(new PushTokenOrAvatarTask(wavePresenter, 1));
        ((WavePresenter) presenter).reloadContacts();

        return view;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so the tracker no longer holds this fragment's listener
        // while it is paused.
        ProgressTracker.getInstance().listener = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker has one listener field, so this assignment replaces whatever listener was
        // set there before.
        ProgressTracker.getInstance().listener = waveListener;

        final WavePresenter wavePresenter = (WavePresenter) presenter;

        // Loads contacts again unless this reload is to be skipped
        if (!wavePresenter.firstLoad) {
            // When firstLoad is set, this resume only clears it, and the next resume loads
            // contacts through contactsLoader. onCreateView has already called reloadContacts
            // before this first resume.
            wavePresenter.contactsLoader.loadContacts(new WaveContactsCallback(wavePresenter));
        } else {
            wavePresenter.firstLoad = false;
        }

        // The live marker on the profile button is only shown while live is active
        if (wavePresenter.userSession.isLiveActive()) {
            profileLiveView.setVisibility(View.VISIBLE);
        } else {
            profileLiveView.setVisibility(View.GONE);
        }

        // Each resume with the flag set starts a new Thread that runs FetchAppVersionTask, with
        // the presenter's storage as the checker and AppVersionCallback2 receiving the result.
        if (ObvoVo.updateCheckEnabled) {
            final AppVersionChecker versionChecker = wavePresenter.storage;
            final AppVersionCallback2 callback = new AppVersionCallback2(wavePresenter);
            new Thread(new FetchAppVersionTask(versionChecker, callback)).start();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Signs in anonymously when there is no Firebase user yet
        final WavePresenter wavePresenter = (WavePresenter) presenter;
        // checkPushToken(true) runs at once for an existing user. A NullPointerException thrown
        // while starting the anonymous sign-in reports false instead.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            wavePresenter.settings.info("WavePresenter", "Null firebase user, trying to log in…");
            try {
                // On the success path this method does not call checkPushToken; sign-in completion
                // goes to LoginCompleteListener.
                FirebaseAuth.getInstance().signInAnonymously()
                        .addOnCompleteListener(new LoginCompleteListener(wavePresenter));
            } catch (NullPointerException e) {
                wavePresenter.settings.error("WavePresenter", "Failed to log anonymously!", e);
                wavePresenter.checkPushToken(false);
            }
        } else {
            wavePresenter.checkPushToken(true);
        }

        // Handles a walkthrough request that arrived while presenter was null. With a presenter
        // now set, showWalkthroughWhenReady runs its step and clears the flag.
        if (pendingWalkthrough) {
            showWalkthroughWhenReady();
        }

        final WavePresenter currentPresenter = (WavePresenter) presenter;
        final UseCaseProvider rateAppChecker = currentPresenter.settings2;
        final RateAppTask showWaveDialogCallback = new RateAppTask(currentPresenter, 2);
        // Runs on every view creation. ShowRateAppTask is run off the main thread through
        // settings2's executor, with a RateAppTask built with the presenter and the argument 2 as
        // its callback.
        rateAppChecker.getAppExecutor().executeOffMainThread(
                new ShowRateAppTask(rateAppChecker, showWaveDialogCallback));
    }

    //****************************************//
    //                                        //
    //             WaveView                   //
    //                                        //
    //****************************************//

    public void stopRefreshing() {
        // Does nothing when the layout is not yet bound or is not currently refreshing.
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public final void retryWhenReady(final boolean recursed) {
        // Without a presenter, retries once through the executor before giving up.
        if (presenter == null) {
            // A recursed call that still finds no presenter only logs, and nothing more is
            // scheduled.
            if (recursed) {
                AppComponent.getInstance2().getLogger().error("WaveViewImpl",
                        "Attempted to use view which has not been created yet even after delay!",
                        new NullPointerException());
            } else {
                final AppComponent component = AppComponent.getInstance2();
                component.getLogger().error("WaveViewImpl",
                        "Attempted to use view which has not been created yet! " +
                                "Retrying…",
                        new NullPointerException());
                // The executor comes from AppComponent.dataStore and is passed to
                // CurrentUserListener together with this view.
                final AppExecutor appExecutor = component.dataStore;
                appExecutor.executeOffMainThread(new CurrentUserListener(this, appExecutor));
            }

        } else {
            // With a presenter, this follows the same firstLoad rule as onResume: the first call
            // clears the flag, and later calls load through contactsLoader.
            final WavePresenter wavePresenter = (WavePresenter) presenter;
            if (!wavePresenter.firstLoad) {
                wavePresenter.contactsLoader.loadContacts(new WaveContactsCallback(wavePresenter));
            } else {
                wavePresenter.firstLoad = false;
            }
        }
    }

    /**
     * With a presenter, this calls model.hideMembers at once and clears the pending flag. Without
     * one, it sets the flag so that onViewCreated repeats the call.
     */
    public void showWalkthroughWhenReady() {
        if (presenter != null) {
            ((WavePresenter) presenter).model.hideMembers();
            pendingWalkthrough = false;
        } else {
            pendingWalkthrough = true;
        }
    }

    /**
     * Undoes the setEnabled(false) made when the walkthrough starts. Every overlay button listener
     * in this class calls it.
     */
    public void enableRefresh() {
        refreshLayout.setEnabled(true);
    }

    /**
     * Shows a walkthrough-style WaveAlertDialog with a title, a highlighted message, bullets and a
     * positive label. The positive button does nothing; the negative button starts either the
     * accepted walkthrough or the first walkthrough.
     */
    public void showWaveDialog(
            final String greeting,
            final String msg,
            String[] bullets,
            String positive,
            final boolean firstWalkthrough) {
        WaveAlertDialog dialog = new WaveAlertDialog(getContext(), null);
        dialog.styledTitle = greeting;
        dialog.highlightText = msg;
        dialog.bullets = bullets;
        // bulletSize receives the resource id R.dimen.font_l, not a pixel size.
        dialog.bulletSize = R.dimen.font_l;
        dialog.positiveText = positive;
        // Back presses and outside taps do not cancel the dialog.
        dialog.setCancelable(false);
        dialog.walkthroughStyle = true;

        dialog.listener = new WaveAlertDialog.ButtonListener() {

            @Override
            public void onPositive() {
                // Does Nothing
            }

            @Override
            public void onNegative() {
                // Is Wendy Wave active?
                if (((WavePresenter) presenter).wendyWaveActive) {
                    ((UserSettings) ((WavePresenter) presenter).walkthroughState.source).clearWalkthroughFirstWaveLogin();
                    // When wendyWaveActive is set, the first-wave-login flag is cleared and the
                    // accepted walkthrough is shown. Clickables and refresh are left as they are.
                    showAcceptedWalkthrough();
                } else {
                    // Removes all the clickable elements, except for Wendy in case we want
                    // to show her to the user.
                    final View wendyTile = rootView.findViewWithTag("+1212555WAVE");
                    disableClickables(getView(), wendyTile != null ? wendyTile.getId() : -1);

                    // Starts the actual presentation of the walkthrough.
                    ((WavePresenter) presenter).model.showLogout();

                    // Stays disabled until an overlay button handler calls enableRefresh.
                    refreshLayout.setEnabled(false);

                    // firstWalkthrough decides whether the overlay gets its two buttons (true) or
                    // only a title and body (false).
                    if (firstWalkthrough) {
                        showFirstWalkthrough(true);
                    } else {
                        showFirstWalkthrough(false);
                    }
                }
            }
        };

        dialog.show();
    }

    /**
     * Does nothing when rootView has no view with the tag.
     */
    public void showFirstWalkthrough(boolean showSkip) {
        // This retrieves the global position for the Contact picture so we can position the
        // dialog accordingly.
        final View contactView = rootView.findViewWithTag("+1212555WAVE");
        if (contactView != null) {
            final View imageView = contactView.findViewById(R.id.rivImageContact);

            int[] xy = new int[2];
            imageView.getLocationOnScreen(xy);

            final int avatarSize =
                    getResources().getDimensionPixelOffset(R.dimen.avatar_large);

            // The arrow points at 2.5 thirds of the avatar width.
            final int arrowX = xy[0] + (int) ((double) (avatarSize / 3) * 2.5);
            // Example: with avatarSize 96 and the image at (40, 300), arrowX is 40 + 32*2.5 = 120
            // and arrowY is 300 + 48 = 348. The division is integer first, so a size of 100 gives
            // 33*2.5 = 82.5, which truncates to 82.
            final int arrowY = xy[1] + (avatarSize / 2);

            // A new builder is made on each call, and the button handlers capture it to hide this
            // overlay.
            final WalkthroughBuilder builder = new WalkthroughBuilder(getContext());

            if (showSkip) {
                // The Y coordinate is passed before the X coordinate.
                builder.showWalkthrough(
                        rootView,
                        arrowY,
                        arrowX,
                        getString(R.string.walkthrough_first_wave_title),
                        getString(R.string.walkthrough_first_wave_body),
                        getString(R.string.walkthrough_first_wave_btn_white),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // performClick runs last, after the screen is interactive again,
                                // on the contact view found when the overlay was built.
                                builder.hideWalkthrough();

                                restoreClickables(rootView);

                                enableRefresh();

                                ((WavePresenter) presenter).onResume();

                                contactView.performClick();
                            }
                        },
                        getString(R.string.walkthrough_first_wave_btn_purple),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This button ends the walkthrough, its flag and its one-shot
                                // steps, instead of opening the contact.
                                builder.hideWalkthrough();

                                ((UserSettings) ((WavePresenter) presenter).walkthroughState.source).clearWalkthroughFirstWaveLogin();
                                ((UserSettings) ((WavePresenter) presenter).walkthroughState.source).clearWalkthroughSteps();

                                restoreClickables(rootView);

                                enableRefresh();

                                ((WavePresenter) presenter).onResume();
                            }
                        },
                        true, ZERO, ZERO);
            } else {
                // With showSkip false, all four button arguments are null and only the title and
                // body are given.
                builder.showWalkthrough(
                        rootView,
                        arrowY,
                        arrowX,
                        getString(R.string.walkthrough_first_wave_title),
                        getString(R.string.walkthrough_first_wave_body),
                        null, null, null, null,
                        true, ZERO, ZERO);
            }
        }
    }

    /**
     * Places the accepted-walkthrough overlay against the tagged contact. Its Y is the top of the
     * contact's status text on screen, and its arrow X is the centre of the avatar. Nothing is
     * shown when no view has the tag.
     */
    public void showAcceptedWalkthrough() {
        final View contactView = rootView.findViewWithTag("+1212555WAVE");
        if (contactView != null) {
            // First level positioning of the dialog.
            int[] xy = new int[2];
            final View subject = contactView.findViewById(R.id.tvContactStatus);
            subject.getLocationOnScreen(xy);
            // y must be copied now, because the next getLocationOnScreen call overwrites xy with
            // the avatar's position.
            final int y = xy[1];

            // Calculates the X position to position the arrow in the right place.
            final View imageView = contactView.findViewById(R.id.rivImageContact);
            imageView.getLocationOnScreen(xy);
            final int avatarSize = getResources().getDimensionPixelOffset(R.dimen.avatar_large);
            // Example: an avatar at x = 40 with avatarSize 96 gives arrowx = 40 + 48 = 88.
            final int arrowx = xy[0] + (avatarSize / 2);

            final WalkthroughBuilder builder = new WalkthroughBuilder(getContext());

            // Unlike showFirstWalkthrough, the third argument is ZERO, and arrowx is passed near
            // the end, after false.
            builder.showWalkthrough(
                    rootView,
                    y,
                    ZERO,
                    getString(R.string.walkthrough_wendy_accepted_title),
                    getString(R.string.walkthrough_wendy_accepted_body),
                    getString(R.string.walkthrough_wendy_accepted_btn_white),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.hideWalkthrough();

                            restoreClickables(rootView);

                            enableRefresh();

                            ((WavePresenter) presenter).onResume();

                            // The tagged view is looked up again at click time and clicked only if
                            // it still exists.
                            final View view2 = rootView.findViewWithTag("+1212555WAVE");
                            if (view2 != null) {
                                view2.performClick();
                            }

                        }
                    },
                    getString(R.string.walkthrough_wendy_accepted_btn_purple),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This button resumes the presenter before clearing the
                            // first-wave-login flag and the walkthrough steps; the matching button
                            // in showFirstWalkthrough clears them first.
                            builder.hideWalkthrough();

                            restoreClickables(rootView);

                            enableRefresh();

                            ((WavePresenter) presenter).onResume();

                            ((UserSettings) ((WavePresenter) presenter).walkthroughState.source).clearWalkthroughFirstWaveLogin();
                            ((UserSettings) ((WavePresenter) presenter).walkthroughState.source).clearWalkthroughSteps();
                        }
                    },
                    false, arrowx, ZERO);
        }
    }
}
