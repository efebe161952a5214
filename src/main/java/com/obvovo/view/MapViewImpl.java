/*
 * Hosts a Google map under a sliding-up wave panel, a timer and action buttons, and forwards user
 * actions and lifecycle events to the presenter. The presenter in turn calls the public show, hide
 * and set methods to drive the widgets. The wave id travels in the fragment arguments and is
 * reloaded on every resume. The map's saved state is nested in the fragment's own bundle. Panel
 * slides move the map and timer together. The route and Uber buttons share their click listeners
 * with the options dialog entries, so those listeners are built in setupListeners before either
 * can be clicked.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder.DialogBuilder;
import com.obvovo.components.AlertDialogBuilder.DialogListener;
import com.obvovo.components.OptionsDialog;
import com.obvovo.components.WaveMapPanel;
import com.obvovo.components.WaveTimer;
import com.obvovo.core.logging.Logger;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.helper.MapHelper;
import com.obvovo.helper.ScreenHelper;
import com.obvovo.helper.Walkthrough;
import com.obvovo.navigator.MapNavigator;
import com.obvovo.presenter.MapPresenter;

import java.util.ArrayList;
import java.util.List;

public class MapViewImpl extends BaseViewImpl<MapPresenter> implements BaseView, OnMapReadyCallback {

    /**
     * Bound in bindViews; every method below that touches these views assumes bindViews has
     * already run.
     */
    private ImageView updateButton;
    private ImageView moreButton;
    private ImageView routeButton;
    private ImageView uberButton;
    private WaveTimer timeProgress;
    private WaveMapPanel wavePanel;
    private RelativeLayout slidingContainer;
    private SlidingUpPanelLayout slidingPanel;
    private MapView mapView;
    private FrameLayout rootView;

    /**
     * Both dimensions are read in onCreateView; until then they are zero, and so is the computed
     * panel offset.
     */
    private float expandedPanelSize;
    private float expandedPanelVisiblePart;
    /**
     * Zero doubles as "not yet computed", so getPanelOffset recomputes on each call while the
     * result stays zero.
     */
    private int panelOffset;

    /**
     * Rebuilt by recreateOptionsDialog on every "more" click; the dismiss, leave, route, Uber and
     * more listeners act on whichever instance was built last.
     */
    private OptionsDialog optionsDialog;

    private View.OnClickListener dismissOptionsListener;
    private View.OnClickListener uberOptionsListener;
    private View.OnClickListener moreOptionsListener;
    private View.OnClickListener leaveListener;
    private View.OnClickListener routeOptionsListener;

    private ScreenHelper locationHelper;

    /**
     * Builds the dialog lazily on first use. The route and Uber buttons reach this path through
     * their shared listeners even when the options menu was never opened.
     */
    private OptionsDialog getOptionsDialog() {
        if (optionsDialog == null) {
            buildOptionsDialog(presenter.canLeaveWave(), presenter.canShowMoreOptions());
        }
        return optionsDialog;
    }

    /**
     * Half the hidden part of the expanded panel. The cast applies to the difference before
     * dividing, so the division is integer: 300.5 − 100 → 200 → 100.
     */
    private int getPanelOffset() {
        if (panelOffset == 0) {
            panelOffset = (int) (expandedPanelSize - expandedPanelVisiblePart) / 2;
        }
        return panelOffset;
    }

    /**
     * Unlike getOptionsDialog, this always builds a fresh dialog, so the current leave and more
     * permissions from the presenter are applied each time it is shown.
     */
    private OptionsDialog recreateOptionsDialog() {
        buildOptionsDialog(presenter.canLeaveWave(), presenter.canShowMoreOptions());
        return optionsDialog;
    }

    /**
     * Dismiss and route entries are always present; leave appears only when allowLeave is true,
     * and Uber and more appear only when allowHowToGoTo is true.
     */
    private void buildOptionsDialog(boolean allowLeave, boolean allowHowToGoTo) {
        OptionsDialog.Builder builder = new OptionsDialog.Builder(getContext());
        builder.setDismissListener(dismissOptionsListener);
        builder.setRouteListener(routeOptionsListener);
        if (allowLeave) {
            builder.setLeaveListener(leaveListener);
        }
        if (allowHowToGoTo) {
            builder.setUberListener(uberOptionsListener);
            builder.setMoreListener(moreOptionsListener);
        }
        optionsDialog = builder.build();
    }

    /**
     * The id is stored under "wave_id", the same key onResume reads when it loads the wave.
     */
    public static MapViewImpl newInstance(long waveId) {
        Bundle bundle = new Bundle();

        bundle.putLong("wave_id", waveId);

        MapViewImpl fragment = new MapViewImpl();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The slide animation needs a context, so it is attached only while the fragment has an
     * activity; the visibility change happens either way.
     */
    public void showRouteButton() {
        if (getActivity() != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            routeButton.setAnimation(anim);
        }
        routeButton.setVisibility(View.VISIBLE);
    }

    public void hideRouteButton() {
        if (getActivity() != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
            routeButton.setAnimation(anim);
        }
        routeButton.setVisibility(View.GONE);
    }

    public void showUberButton() {
        if (getActivity() != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            uberButton.setAnimation(anim);
        }
        uberButton.setVisibility(View.VISIBLE);
    }

    public void hideUberButton() {
        if (getActivity() != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
            uberButton.setAnimation(anim);
        }
        uberButton.setVisibility(View.GONE);
    }

    /**
     * Moves the timer, panel and map together. With a panel offset of 100, a slide offset of 0.5
     * lifts the map by 50 px, and 0 returns it to Y 0.
     */
    public void updatePanelOffset(float offset) {
        timeProgress.updatePosition(offset, slidingContainer.getMeasuredHeight());
        wavePanel.updateOffset(offset);
        mapView.setY(getPanelOffset() * offset * -1);
    }

    public void onWaveIdChanged(long waveId) {
        presenter.loadWaveById(waveId);
    }

    public void setGoToPositionListener(MapHelper.GoToPositionListener listener) {
        wavePanel.setGoToPositionListener(listener);
    }

    /**
     * The cast requires callers to pass an ArrayList; any other List implementation throws
     * ClassCastException.
     */
    public void onUsersUpdated(String caller, List<User> users) {
        presenter.updateUsers(caller, (ArrayList<User>) users);
    }

    public void onUsersLoaded(List<User> users) {
        presenter.loadUsers((ArrayList<User>) users);
    }

    public void onChatMessage(ChatMessage chatMessage) {
        presenter.handleChatMessage(chatMessage);
    }

    public void setOwnUserId(long id) {
        wavePanel.setOwnUserId(id);
    }

    public void setWaveStartTime(Wave wave) {
        timeProgress.setStartDateAndRequestTime(wave);
    }

    public void setTimerType(WaveTimer.TIMER_TYPE type) {
        timeProgress.setTimerType(type);
        wavePanel.setPanelStyle(type);
    }

    public void setWave(Wave wave) {
        wavePanel.setWave(wave);
    }

    /**
     * Shown only while attached to an activity. Confirming hands control to the presenter, and
     * cancelling does nothing.
     */
    public void showExpelledDialog() {
        if (getActivity() != null) {
            DialogBuilder builder = new DialogBuilder(getActivity());

            builder.setTitle(getString(R.string.expelled_dialog_title));
            builder.setPositiveButton(getString(R.string.btn_accept));
            builder.setCancelable();

            builder.setListener(new DialogListener() {
                @Override
                public void onConfirm() {
                    presenter.onDialogConfirmed();
                }

                @Override
                public void onCancel() {
                }
            });
            builder.show();
        }
    }

    public void showLeaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DialogBuilder builder = new DialogBuilder(activity);
            // The full title is the two strings joined, and the second string is passed again to
            // mark the subtitle part.
            builder.setTitleWithSubtitle(
                    getString(R.string.leave_dialog_title) + getString(R.string.leave_dialog_title2),
                    getString(R.string.leave_dialog_title2));
            builder.setMessage(getString(R.string.leave_dialog_body));
            builder.setPositiveButton(getString(R.string.btn_confirm));
            builder.setNegativeButton(getString(R.string.btn_cancel));

            builder.setListener(new DialogListener() {
                @Override
                public void onConfirm() {
                    presenter.leaveWave();
                }

                @Override
                public void onCancel() {
                }
            });
            builder.show();
        }
    }

    /**
     * Confirming reloads all data through the presenter, the same call onViewCreated makes.
     */
    public void showMessageDialog(String title, String message, String buttonText) {
        DialogBuilder builder = new DialogBuilder(getContext());

        builder.setTitleText(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText);
        builder.setDismissOnTouchOutside();
        builder.setCancelable();

        builder.setListener(new DialogListener() {
            @Override
            public void onConfirm() {
                presenter.loadData();
            }

            @Override
            public void onCancel() {
            }
        });
        builder.show();
    }

    public void showWalkthroughToFinish() {
        // Filled with the timer label's on-screen x and y, in that order; only y is used.
        int[] leftStartingViewCord = new int[2];
        timeProgress.findViewById(R.id.tpTime).getLocationOnScreen(leftStartingViewCord);

        ScreenHelper screenHelper = new ScreenHelper(getContext());
        int xPosition = screenHelper.getScreenWidth() / 2;
        // The x position is the screen centre. The y position is the label's top minus a third of
        // the tap marker size: with the top at 900 and a size of 120, y is 860 and the last
        // argument is 60.
        int yPosition = leftStartingViewCord[1] - getResources().getDimensionPixelOffset(R.dimen.walkthrough_tap_here_size)/3;

        Walkthrough walkthrough = new Walkthrough(getContext());
        walkthrough.show(rootView,
                yPosition, xPosition,
                getString(R.string.walkthrough_to_finish_title),
                getString(R.string.walkthrough_to_finish_body),
                getString(R.string.walkthrough_to_finish_btn_white),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The white button only hides the overlay and restores clicks on the root
                        // view. The purple button also reports the walkthrough as finished.
                        walkthrough.hide();
                        restoreClicks(rootView);
                    }
                },
                getString(R.string.walkthrough_to_finish_btn_purple),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        walkthrough.hide();
                        presenter.onWalkthroughFinished();
                    }
                },
                getResources().getDimensionPixelOffset(R.dimen.walkthrough_tap_here_size)/2
        );
    }

    /**
     * Triggered when the wave timer finishes. It is skipped when detached, because building the
     * dialog needs the activity.
     */
    public void showWaveExpiredDialog() {
        if (getActivity() != null) {
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.setTitle(getString(R.string.map_dialog_wave_expire_title));
            builder.setMessage(getString(R.string.map_dialog_wave_expire_body));
            builder.setPositiveButton(getString(R.string.btn_accept));
            builder.setCancelable();

            builder.setListener(new DialogListener() {
                @Override
                public void onConfirm() {
                    presenter.onDialogConfirmed();
                }

                @Override
                public void onCancel() {
                }
            });
            builder.show();
        }
    }

    public boolean isPanelCollapsed() {
        return slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    public void refreshWavePanel() {
        wavePanel.refresh();
    }

    public void onUserSelected(long selectedId, String name) {
        presenter.selectUser(selectedId, name);
    }

    /**
     * Requesting the map here means onMapReady can arrive later, handing the GoogleMap to the
     * presenter.
     */
    @Override
    protected void bindViews(View view) {
        updateButton = view.findViewById(R.id.ivBtnUpdate);
        moreButton = view.findViewById(R.id.ivBtnMore);
        routeButton = view.findViewById(R.id.ivBtnRoute);
        uberButton = view.findViewById(R.id.ivBtnUber);
        slidingContainer = view.findViewById(R.id.rlSlidingContainer);
        wavePanel = view.findViewById(R.id.wpWavePanel);

        rootView = view.findViewById(R.id.rootView);
        mapView = view.findViewById(R.id.map);
        mapView.getMapAsync(this);

        timeProgress = view.findViewById(R.id.wtTimeProgress);
        slidingPanel = view.findViewById(R.id.slidingLayout);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds the views, which is why mapView can be used
        // on the next lines.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Reads back the nested map state written by onSaveInstanceState under the same key; on a
        // first creation this passes null.
        Bundle mapViewSavedInstanceState = savedInstanceState != null ?
                savedInstanceState.getBundle("bundle_key_map_state")
                : null;

        // The MapView must receive onCreate before the presenter starts using the map.
        mapView.onCreate(mapViewSavedInstanceState);
        presenter.initialize();
        presenter.subscribeToUpdates();

        expandedPanelSize = getContext().getResources().getDimension(R.dimen.expanded_panel_size);
        expandedPanelVisiblePart = getContext().getResources().getDimension(R.dimen.expanded_panel_visible_part);

        return view;
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            try {
                // A NullPointerException thrown inside MapView.onDestroy is logged and swallowed,
                // so super.onDestroy still runs.
                mapView.onDestroy();
            } catch (NullPointerException e) {
                Logger.error("MapViewImpl", "Error while attempting MapView.onDestroy(), ignoring exception", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        presenter.onMapLoaded(googleMap);
    }

    @Override
    public void onPause() {
        // Pauses the map first, then stops every presenter-driven update stream and the timer
        // before the base class pause.
        if (mapView != null) {
            mapView.onPause();
        }
        presenter.unsubscribeFromUpdates();
        timeProgress.stop();
        presenter.stopLocationUpdates();
        presenter.stopTimer();
        presenter.stopRouteUpdates();
        presenter.stopUserUpdates();
        presenter.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Mirrors onPause in reverse. The wave is reloaded from the arguments on every resume, not
        // only on first creation.
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }

        presenter.resumeTracking();

        timeProgress.start();

        presenter.loadWave(getArguments().getLong("wave_id"));

        wavePanel.refresh();

        presenter.startUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map keeps its state in a separate bundle nested inside outState under
        // "bundle_key_map_state".
        Bundle mapViewSaveState = new Bundle();
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("bundle_key_map_state", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only used as the fallback in the timer's layout listener when no context is available.
        locationHelper = new ScreenHelper(getContext());
        presenter.loadData();
    }

    @Override
    protected void setupListeners() {
        timeProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.dismissMenu();
                presenter.collapsePanel();
                presenter.refreshMeetingPoint();
            }
        });

        // Runs only once, because the listener removes itself on first layout. Adding it again
        // would shift the timer again.
        timeProgress.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        timeProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (getContext() != null) {
                            // Lifts the timer by the container height minus half the timer size
                            // plus its bottom margin. For example, 600 − (40 + 20) moves it up 540
                            // px.
                            timeProgress.setY(timeProgress.getY() - (int)(slidingContainer.getMeasuredHeight() -
                                    (getContext().getResources().getDimension(R.dimen.wave_timer_component_size) / 2f +
                                            getContext().getResources().getDimension(R.dimen.wave_timer_margin_bottom))));
                        } else {
                            // Uses fixed dp values converted by locationHelper in place of the
                            // dimension resources.
                            timeProgress.setY(timeProgress.getY() - (int) (slidingContainer.getMeasuredHeight() -
                                    (locationHelper.dpToPx(40f) + locationHelper.dpToPx(84f))));
                        }
                    }
                });

        timeProgress.setTimerListener(
                new WaveTimer.TimerListener() {
                    @Override
                    public void onTimerFinished() {
                        showWaveExpiredDialog();
                    }
                });

        moreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.dismissMenu();
                        presenter.collapsePanel();
                        // Rebuilds the dialog before showing it so the entries reflect the
                        // presenter's current permissions, and places it at presenter-supplied
                        // coordinates.
                        recreateOptionsDialog().show(presenter.getOptionsX(), presenter.getOptionsY());
                    }
                });

        updateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onUpdateClicked();
                        presenter.refreshWave();
                    }
                });

        slidingPanel.addPanelSlideListener(
                new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                        updatePanelOffset(slideOffset);
                        Logger.debug(getViewName(), "onPanelSlide, offset " + slideOffset);
                    }

                    @Override
                    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                                    SlidingUpPanelLayout.PanelState newState) {
                        Logger.debug(getViewName(), "onPanelStateChanged " + newState);
                    }
                });

        // Forwards the panel's expand and collapse events to the presenter.
        wavePanel.setWaveMapPanelCallback(
                new WaveMapPanelCallback() {
                    @Override
                    public void onPanelExpanded() {
                        presenter.onPanelExpanded();
                    }

                    @Override
                    public void onPanelCollapsed() {
                        presenter.onPanelCollapsed();
                    }
                });

        // The dialog listeners are assigned here and read by buildOptionsDialog, so a dialog built
        // before this point would hold null listeners.
        dismissOptionsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOptionsDialog().dismiss();
                presenter.onOptionsDismissed();
            }
        };

        leaveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOptionsDialog().dismiss();
                showLeaveDialog();
            }
        };

        routeOptionsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRouteSelected();
                getOptionsDialog().dismiss();
            }
        };

        uberOptionsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onUberSelected();
                getOptionsDialog().dismiss();
            }
        };

        moreOptionsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onMoreSelected();
                getOptionsDialog().dismiss();
            }
        };

        // The route and Uber buttons reuse the dialog entry listeners, so a button click also
        // dismisses the options dialog, building it first if needed.
        routeButton.setOnClickListener(routeOptionsListener);

        uberButton.setOnClickListener(uberOptionsListener);
    }

    public void setTimerActive() {
        timeProgress.setActive(true);
    }

    @Override
    protected MapPresenter createPresenter() {
        // The host activity must implement MapNavigator, or the cast throws.
        return AppComponent.getInstance().createMapPresenter(this, (MapNavigator) getActivity());
    }

    @Override
    protected String getTitle() {
        // This screen has no title.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_map;
    }

    @Override
    public String getViewName() {
        return "MapView";
    }

    /**
     * Implemented inline in setupListeners; passes panel expand and collapse events on to the
     * presenter.
     */
    public interface WaveMapPanelCallback {
        void onPanelExpanded();

        void onPanelCollapsed();
    }
}
