/*
 * Runs the map screen of a wave: it hosts a MapView, a sliding panel and a wave timer, and
 * forwards lifecycle events and user actions to the MapPresenter built in createPresenter.
 * initViews starts loading the map asynchronously, and onMapReady then hands the GoogleMap to the
 * presenter and wires the map listeners. setListeners stores the click actions in fields, and
 * buildOptionsDialog copies them into a new OptionsDialog, so setListeners must run before any
 * dialog is built. onResume and onPause start and stop location updates, sensors, pending handler
 * tasks and activity recognition as a pair. Panel slides move the timer and the map and crossfade
 * the panel's two containers.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.obvovo.R;
import com.obvovo.components.WaveMapPanel;
import com.obvovo.components.WaveTimer;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.services.ActivityRecognitionService;

import java.net.URLEncoder;

import app.chat2.FirebaseClient;
import app.logging.Logger2;
import app.contacts.MapInfoWindowAdapter;
import app.core.DisplayHelper;
import app.core2.CameraHelper;
import app.core2.GooglePlaceHelper;
import app.core2.MetricDistanceFormatter;
import app.core2.RotationSensorTracker;
import app.concurrent.DefaultAppExecutor;
import app.core2.FileHelper;
import app.di.AppComponent;
import app.dialog.OptionsDialog;
import app.dialog.WaveAlertDialog;
import app.navigator.LocationNavigator;
import app.presenter.BasePresenter;
import app.presenter.MapEventHandler;
import app.presenter.MapPresenter;
import app.presenter.MarkerDragEndListener;
import app.presenter.ShowMapAction;
import app.presenter.WaveMapTask;

public class MapFragment extends BaseFragment implements OnMapReadyCallback {

    public static final int NO_FLAG = 0;

    /**
     * Built lazily by getOptionsDialog and replaced on every tap of the more button; the dialog
     * actions always dismiss whichever instance is current.
     */
    public OptionsDialog optionsDialog;
    public FrameLayout rootLayout;
    public DisplayHelper dpConverter;
    /**
     * Read from dimension resources in onCreateView; applyPanelSlide derives panelOffset from
     * these two values.
     */
    public float expandedPanelSize;
    public float expandedPanelVisiblePart;
    public ImageView updateButton;
    public ImageView moreButton;
    public ImageView routeButton;
    public ImageView uberButton;
    public SlidingUpPanelLayout slidingPanel;
    public WaveTimer timer;
    public RelativeLayout slidingContainer;
    public WaveMapPanel mapPanel;
    public MapView mapView;
    /**
     * Half of the hidden part of the expanded panel, in pixels, computed on the first slide; 0
     * means it has not been computed yet.
     */
    public int panelOffset;

    /**
     * Created in setListeners and shared by the panel buttons and the options dialog.
     * buildOptionsDialog copies whatever these fields hold, so building a dialog before
     * setListeners gives it null actions.
     */
    public View.OnClickListener shareLocationListener;
    public View.OnClickListener mapTypeListener;
    public View.OnClickListener leaveListener;
    public View.OnClickListener uberListener;
    public View.OnClickListener meetingPointListener;

    /**
     * Builds a dialog only when none exists yet, adding the leave action for group waves and the
     * meeting point actions when the presenter reports a meeting point. Otherwise it returns the
     * existing instance exactly as it was last built.
     */
    public static OptionsDialog getOptionsDialog(MapFragment mapFragment) {
        if (mapFragment.optionsDialog == null) {
            Wave wave = ((MapPresenter) mapFragment.presenter).wave;
            boolean z = wave != null && wave.isWaveGroup();
            mapFragment.buildOptionsDialog(z, ((MapPresenter) mapFragment.presenter).hasMeetingPoint());
        }
        return mapFragment.optionsDialog;
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance();
        // The host activity must implement LocationNavigator, or this cast throws
        // ClassCastException.
        LocationNavigator locationNavigator = (LocationNavigator) getActivity();
        return new MapPresenter(this, locationNavigator, DefaultAppExecutor.Companion.getInstance(), new FileHelper(AppComponent.mContext, component.createSqlHelper(AppComponent.mContext)),
                new CameraHelper(AppComponent.mContext, component.createBackgroundExecutor()), component.createBadgeSource(),
                component.createEventSource(), component.createVoiceChannel(), component.createLinkResolver(),
                new MapInfoWindowAdapter(AppComponent.mContext, component.getDispatcher(), component.getFileCache()),
                component.createSyncHelper(), new GooglePlaceHelper(AppComponent.mContext),
                component.getUserSession(), component.getEventBus(), component.createSearchIndex(),
                component.createSettingsStore(), component.getDispatcher(),
                new MetricDistanceFormatter(AppComponent.mContext), new RotationSensorTracker(AppComponent.mContext),
                component.createCountStore(), component.createLoadRepository(), component.getMissionManager());
    }

    @Override
    public void initViews(View view) {
        this.updateButton = (ImageView) view.findViewById(R.id.ivBtnUpdate);
        this.moreButton = (ImageView) view.findViewById(R.id.ivBtnMore);
        this.routeButton = (ImageView) view.findViewById(R.id.ivBtnRoute);
        this.uberButton = (ImageView) view.findViewById(R.id.ivBtnUber);
        this.slidingContainer = (RelativeLayout) view.findViewById(R.id.rlSlidingContainer);
        this.mapPanel = (WaveMapPanel) view.findViewById(R.id.wpWavePanel);
        this.rootLayout = (FrameLayout) view.findViewById(R.id.rootView);
        this.mapView = (MapView) view.findViewById(R.id.map);
        // Map loading is asynchronous and onMapReady fires later, so presenter.map stays null
        // until then; the code that touches it checks for null.
        this.mapView.getMapAsync(this);
        this.timer = (WaveTimer) view.findViewById(R.id.wtTimeProgress);
        this.slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.slidingLayout);
    }

    @Override
    public void setListeners() {
        this.timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the timer stops camera following and clears the selected member before
                // opening the wave picker for the current wave.
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                mapPresenter.autoFollow = false;
                mapPresenter.selectedMsisdn = null;
                mapPresenter.model.showWavePicker(mapPresenter.wave);
            }
        });
        // Runs once, after the first layout pass when heights are known: the listener removes
        // itself first, then lifts the timer. Example: a 600 px container, a 120 px timer size and
        // a 40 px margin give i = 600 - (60 + 40) = 500, so the timer moves up 500 px.
        this.timer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WaveTimer waveTimer = MapFragment.this.timer;
                waveTimer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (MapFragment.this.getContext() != null) {
                    float measuredHeight = (float) MapFragment.this.slidingContainer.getMeasuredHeight();
                    float dimension = MapFragment.this.getContext().getResources().getDimension(R.dimen.wave_timer_component_size) / 2.0f;
                    float dimension2 = MapFragment.this.getContext().getResources().getDimension(R.dimen.wave_timer_margin_bottom);
                    int i = (int) (measuredHeight - (dimension + dimension2));
                    waveTimer.setY(waveTimer.getY() - ((float) i));
                    return;
                }
                // Without a context the sizes fall back to fixed dp values
                float measuredHeight2 = (float) MapFragment.this.slidingContainer.getMeasuredHeight();
                // Same shift as the branch above, with 40 dp in place of the half timer size and
                // 84 dp in place of the margin. dpConverter is created in onViewCreated.
                float dpToPixels = MapFragment.this.dpConverter.dpToPixels(40.0f);
                float dpToPixels2 = MapFragment.this.dpConverter.dpToPixels(84.0f);
                int i = (int) (measuredHeight2 - (dpToPixels + dpToPixels2));
                waveTimer.setY(waveTimer.getY() - ((float) i));
            }
        });
        this.timer.setTimerListener(new PanelTimerListener(this));
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the dialog on every tap so that its leave and meeting point actions
                // match the current wave. It then sets the two flags the dialog reads before it is
                // shown.
                MapFragment mapFragment = MapFragment.this;
                MapPresenter mapPresenter = (MapPresenter) mapFragment.presenter;
                mapPresenter.autoFollow = false;
                mapPresenter.selectedMsisdn = null;
                Wave wave = ((MapPresenter) mapFragment.presenter).wave;
                boolean z = wave != null && wave.isWaveGroup();
                mapFragment.buildOptionsDialog(z, ((MapPresenter) mapFragment.presenter).hasMeetingPoint());
                OptionsDialog dialog = mapFragment.optionsDialog;
                Wave wave2 = ((MapPresenter) MapFragment.this.presenter).wave;
                // A null wave counts as having no meeting point.
                boolean hasMeetingPoint = (wave2 != null ? wave2.getMeetingPoint() : null) != null;
                // 1 is GoogleMap.MAP_TYPE_NORMAL; mapTypeListener toggles between 1 and 2.
                boolean isNormalMap = ((MapPresenter) MapFragment.this.presenter).mapType == 1;
                dialog.hasMeetingPoint = hasMeetingPoint;
                dialog.isNormalMap = isNormalMap;
                dialog.show();
            }
        });
        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                // Turns camera following back on and clears the selected member, then asks the
                // presenter to update the map.
                mapPresenter.autoFollow = true;
                mapPresenter.selectedMsisdn = null;
                mapPresenter.notifyMapChanged();
            }
        });
        this.slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float f) {
                // f runs from 0 when the panel is collapsed to 1 when it is expanded; every step
                // is also logged at info level.
                MapFragment.this.applyPanelSlide(f);
                BaseFragment baseFragment = MapFragment.this;
                Logger2 logger2 = baseFragment.logger;
                StringBuilder sb = new StringBuilder();
                String str = sb.append("onPanelSlide, offset ").append(f).toString();
                logger2.info(baseFragment.getScreenName(), str);
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                BaseFragment baseFragment = MapFragment.this;
                Logger2 logger2 = baseFragment.logger;
                StringBuilder sb = new StringBuilder();
                String str = sb.append("onPanelStateChanged ").append(newState).toString();
                logger2.info(baseFragment.getScreenName(), str);
            }
        });
        this.mapPanel.setWaveMapPanelCallback(new PanelCallback() {
            // Builds the share label: the wave title for group waves, otherwise the nickname of
            // the partner found by the own user id. Any null along that chain gives an empty
            // label.
            public void onShare() {
                String string;
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                if (mapPresenter.wave != null && mapPresenter.wave.isWaveGroup()) {
                    Wave groupWave = mapPresenter.wave;
                    if (groupWave == null || (string = groupWave.getTitle()) == null) {
                        string = "";
                    }
                } else {
                    Wave partnerWave = mapPresenter.wave;
                    WaveMember wavePartner;
                    User user;
                    if (partnerWave == null
                            || (wavePartner = partnerWave.getWavePartner(mapPresenter.preferences.getOwnUserId())) == null
                            || (user = wavePartner.getUser()) == null || (string = user.getNickname()) == null) {
                        string = "";
                    }
                }
                LocationNavigator locationNavigator = mapPresenter.model;
                Wave wave = mapPresenter.wave;
                // The wave must be non-null from here on. A missing chat id is passed as -1, and
                // the member count comes from getValidWaveMembers.
                Number chatId = wave.getChatId();
                long chatIdValue = chatId != null ? chatId.longValue() : -1L;
                Wave wave2 = mapPresenter.wave;
                int size = wave2.getValidWaveMembers().size();
                Wave wave3 = mapPresenter.wave;
                locationNavigator.showWaveLocationShared(chatIdValue, string, size, -1L, wave3, wave3.isWaveGroup());
            }
        });
        this.shareLocationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every dialog action dismisses the current options dialog through
                // getOptionsDialog, which builds a dialog first if none exists.
                MapFragment.getOptionsDialog(MapFragment.this).dismiss();
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                mapPresenter.model.showWaveLocation(mapPresenter.wave, mapPresenter.userSession.toSession().getLastLocation());
            }
        };
        this.leaveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapFragment.getOptionsDialog(MapFragment.this).dismiss();
                MapFragment mapFragment = MapFragment.this;
                // Skipped when the fragment has no activity, since the dialog is created on the
                // activity.
                if (mapFragment.getActivity() != null) {
                    WaveAlertDialog waveAlertDialog = new WaveAlertDialog(mapFragment.getActivity(), null);
                    StringBuilder sb = new StringBuilder();
                    // The title is leave_dialog_title followed by leave_dialog_title2, and that
                    // second string is also given as highlightText.
                    String title = sb.append(mapFragment.getString(R.string.leave_dialog_title)).append(mapFragment.getString(R.string.leave_dialog_title2)).toString();
                    String string = mapFragment.getString(R.string.leave_dialog_title2);
                    waveAlertDialog.styledTitle = title;
                    waveAlertDialog.highlightText = string;
                    waveAlertDialog.body = mapFragment.getString(R.string.leave_dialog_body);
                    waveAlertDialog.positiveText = mapFragment.getString(R.string.btn_confirm);
                    waveAlertDialog.negativeText = mapFragment.getString(R.string.btn_cancel);
                    waveAlertDialog.listener = new LeaveWaveListener(mapFragment);
                    waveAlertDialog.show();
                }
            }
        };
        this.mapTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between GoogleMap.MAP_TYPE_SATELLITE (2) and MAP_TYPE_NORMAL (1).
                // Leaving 2 turns traffic off, and any other type switches to 2 with traffic on.
                // Example: with mapType 1, traffic is enabled, mapType becomes 2 and is applied to
                // the map if it has loaded. ShowMapAction then runs off the main thread.
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                if (mapPresenter.mapType == 2) {
                    if (mapPresenter.map != null) {
                        mapPresenter.map.setTrafficEnabled(false);
                    }
                } else {
                    if (mapPresenter.map != null) {
                        mapPresenter.map.setTrafficEnabled(true);
                    }
                }
                mapPresenter.mapType = mapPresenter.mapType == 2 ? 1 : 2;
                if (mapPresenter.map != null) {
                    mapPresenter.map.setMapType(mapPresenter.mapType);
                }
                mapPresenter.appExecutor.executeOffMainThread(new ShowMapAction(mapPresenter));
                MapFragment.getOptionsDialog(MapFragment.this).dismiss();
            }
        };
        this.uberListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                // The presenter's model must be an Activity here. getPackageInfo throws
                // NameNotFoundException when the package is not installed, which clears
                // uberInstalled.
                PackageManager packageManager = ((Activity) mapPresenter.model).getPackageManager();
                boolean uberInstalled = true;
                try {
                    packageManager.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    uberInstalled = false;
                }
                String str;
                // An installed app gets the custom scheme link and otherwise the mobile web
                // address is used; the query string is the same for both.
                if (!uberInstalled) {
                    str = "https://m.uber.com/";
                } else {
                    str = "uber://";
                }
                // The query carries the client id from resources and the pickup at the last known
                // location with an encoded label. It also carries the dropoff at the wave's
                // meeting point, so the wave, its meeting point and the last location must all be
                // non-null.
                StringBuilder append = new StringBuilder().append(str).append("?client_id=").append(mapPresenter.getString(R.string.uber_client_id)).append("&action=setPickup");
                StringBuilder append2 = new StringBuilder().append(append.toString()).append("&pickup[latitude]=");
                StringBuilder append3 = new StringBuilder().append(append2.append(mapPresenter.userSession.toSession().getLastLocation().getLatitude()).toString()).append("&pickup[longitude]=");
                StringBuilder append4 = new StringBuilder().append(append3.append(mapPresenter.userSession.toSession().getLastLocation().getLongitude()).toString()).append("&pickup[nickname]=");
                // The single-argument URLEncoder.encode uses the platform default charset.
                StringBuilder append5 = new StringBuilder().append(append4.append(URLEncoder.encode(mapPresenter.getString(R.string.uber_current_location))).toString()).append("&dropoff[latitude]=");
                Wave wave = mapPresenter.wave;
                StringBuilder append6 = new StringBuilder().append(append5.append(wave.getMeetingPoint().getLatitude()).toString()).append("&dropoff[longitude]=");
                Wave wave2 = mapPresenter.wave;
                StringBuilder append7 = new StringBuilder().append(append6.append(wave2.getMeetingPoint().getLongitude()).toString()).append("&dropoff[nickname]=");
                Marker marker = mapPresenter.markerManager.meetingPointMarker;
                String str2;
                // A missing marker or marker title gives an empty dropoff nickname.
                if (marker == null || (str2 = marker.getTitle()) == null) {
                    str2 = "";
                }
                String url = append7.append(URLEncoder.encode(str2)).toString();
                mapPresenter.model.showAddress(url);
                MapFragment.getOptionsDialog(MapFragment.this).dismiss();
            }
        };
        this.meetingPointListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapPresenter mapPresenter = (MapPresenter) MapFragment.this.presenter;
                // Requires a loaded wave; its meeting point is passed on as it is.
                mapPresenter.model.showGeoPoint(mapPresenter.wave.getMeetingPoint());
                MapFragment.getOptionsDialog(MapFragment.this).dismiss();
            }
        };
        // The panel's route and ride buttons reuse the same listeners the dialog receives, so
        // these actions also work without opening the dialog.
        this.routeButton.setOnClickListener(this.meetingPointListener);
        this.uberButton.setOnClickListener(this.uberListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        // onSaveInstanceState saves the map state as a nested bundle under this key; on a fresh
        // start there is none and null is passed.
        Bundle bundle2 = savedInstanceState != null ? savedInstanceState.getBundle("bundle_key_map_state") : null;
        this.mapView.onCreate(bundle2);
        ((MapPresenter) this.presenter).clearMarkers();
        // The client and intent for activity recognition; onResume requests updates every 30
        // seconds and onPause removes them
        MapPresenter mapPresenter = (MapPresenter) this.presenter;
        Intent intent = new Intent(mapPresenter.getContext(), ActivityRecognitionService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for the service.
        // FLAG_MUTABLE lets the location library fill in the recognition results.
        mapPresenter.activityIntent = PendingIntent.getService(mapPresenter.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        ActivityRecognitionClient client = new ActivityRecognitionClient(mapPresenter.getContext());
        mapPresenter.activityClient = client;
        // Kept for applyPanelSlide, which computes panelOffset from these two values.
        this.expandedPanelSize = getContext().getResources().getDimension(R.dimen.expanded_panel_size);
        this.expandedPanelVisiblePart = getContext().getResources().getDimension(R.dimen.expanded_panel_visible_part);
        return onCreateView;
    }

    @Override
    public void onDestroy() {
        if (this.mapView != null) {
            // A NullPointerException from MapView.onDestroy is logged and swallowed, so
            // super.onDestroy still runs.
            try {
                this.mapView.onDestroy();
            } catch (NullPointerException e) {
                this.logger.error("MapViewImpl", "Error while attempting MapView.onDestroy(), ignoring exception", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) {
            this.mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapPresenter mapPresenter = (MapPresenter) this.presenter;
        // Both the presenter and its marker manager keep the map; until this point they hold null.
        mapPresenter.map = googleMap;
        mapPresenter.markerManager.map = googleMap;
        mapPresenter.map.setInfoWindowAdapter(mapPresenter.tracker);
        MapFragment mapFragment = mapPresenter.view;
        mapFragment.mapPanel.setGoToPositionListener(mapPresenter.markerManager.goToPositionListener);
        // One handler class serves the click, the long click and the camera move start events,
        // told apart by the int passed to it.
        mapPresenter.map.setOnMapClickListener(new MapEventHandler(mapPresenter, 0));
        mapPresenter.map.setOnMapLongClickListener(new MapEventHandler(mapPresenter, 1));
        mapPresenter.map.setOnCameraMoveStartedListener(new MapEventHandler(mapPresenter, 2));
        mapPresenter.map.setOnMarkerDragListener(new MarkerDragEndListener(mapPresenter));
        // Applies the presenter's current type, which mapTypeListener may have changed before the
        // map loaded.
        mapPresenter.map.setMapType(mapPresenter.mapType);
        // Night mode uses the dark map style
        if ((mapPresenter.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            try {
                // loadRawResourceStyle throws Resources.NotFoundException for a missing resource;
                // the error is logged and the default style stays.
                mapPresenter.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(mapPresenter.getContext(), R.raw.night));
            } catch (Resources.NotFoundException e) {
                mapPresenter.settings.error("MapPresenter", "Can't find style. Error: ", e);
            }
        }
    }

    @Override
    public void onPause() {
        MapPresenter mapPresenter = (MapPresenter) this.presenter;
        mapPresenter.settings.trace("MapPresenter", "onPause");
        // Undoes onResume: the presenter is marked paused and both realtime listeners are dropped
        // before the client is touched.
        mapPresenter.resumed = false;
        FirebaseClient.activeListener = null;
        mapPresenter.realtimeClient.secondaryListener = null;
        // Holding the client's lock, updates are marked as not requested, and the providers stop
        // only while isActive() is false.
        synchronized (mapPresenter.realtimeClient) {
            mapPresenter.realtimeClient.updatesRequested = false;
            if (!mapPresenter.realtimeClient.isActive()) {
                mapPresenter.realtimeClient.stopProviders();
            }
        }
        if (mapPresenter.wave != null) {
            // Writes 0 as the wave state for the own user, using the loaded wave's id or, if there
            // is no wave, the stored waveId.
            mapPresenter.wakeUpUseCase.contacts.updateWaveState(mapPresenter.wave.safeId(), mapPresenter.wakeUpUseCase.session.getOwnUserId(), 0L);
        } else if (mapPresenter.waveId != null) {
            mapPresenter.wakeUpUseCase.contacts.updateWaveState(mapPresenter.waveId.longValue(), mapPresenter.wakeUpUseCase.session.getOwnUserId(), 0L);
        }
        // Pending wake-up and ETA tasks are removed from their handlers. Both runnables are then
        // set to null so later use creates new ones.
        if (mapPresenter.wakeUpHandler != null) {
            if (mapPresenter.wakeUpRunnable == null) {
                mapPresenter.wakeUpRunnable = new WaveMapTask(mapPresenter, 1);
            }
            mapPresenter.wakeUpHandler.removeCallbacks(mapPresenter.wakeUpRunnable);
        }
        mapPresenter.wakeUpRunnable = null;
        if (mapPresenter.etaHandler != null) {
            if (mapPresenter.etaRunnable == null) {
                mapPresenter.etaRunnable = new WaveMapTask(mapPresenter, 0);
            }
            mapPresenter.etaHandler.removeCallbacks(mapPresenter.etaRunnable);
        }
        mapPresenter.etaRunnable = null;
        // Stops the activity recognition updates that onResume requested, when both the client and
        // the intent exist.
        if (!(mapPresenter.activityClient == null || mapPresenter.activityIntent == null)) {
            mapPresenter.activityClient.removeActivityUpdates(mapPresenter.activityIntent);
        }
        // The two sensor listeners are unregistered only if the sensors were set up; onResume
        // registers the same two.
        if (mapPresenter.mapSettings.sensorsReady) {
            mapPresenter.mapSettings.sensorManager.unregisterListener(mapPresenter.mapSettings, mapPresenter.mapSettings.accelerometer);
            mapPresenter.mapSettings.sensorManager.unregisterListener(mapPresenter.mapSettings, mapPresenter.mapSettings.magnetometer);
        }
        if (this.mapView != null) {
            this.mapView.onPause();
        }
        // Marks the timer as finished while the screen is paused; onResume clears progressDone and
        // resets the progress bar to 0.
        this.timer.finished = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mapView != null) {
            this.mapView.onResume();
        }
        this.timer.progressDone = false;
        if (this.timer.progressBar != null) {
            this.timer.progressBar.setProgress(0);
        }
        if (this.mapPanel.wave != null) {
            // Chat indicators are refreshed only when the panel already holds a wave.
            this.mapPanel.updateChatIndicators();
        }
        MapPresenter mapPresenter = (MapPresenter) this.presenter;
        mapPresenter.settings.trace("MapPresenter", "onResume");
        mapPresenter.resumed = true;
        mapPresenter.loadWave(null);
        if (mapPresenter.mapSettings.sensorsReady) {
            // Both sensors are registered at the SENSOR_DELAY_GAME rate.
            mapPresenter.mapSettings.sensorManager.registerListener(mapPresenter.mapSettings, mapPresenter.mapSettings.accelerometer, SensorManager.SENSOR_DELAY_GAME);
            mapPresenter.mapSettings.sensorManager.registerListener(mapPresenter.mapSettings, mapPresenter.mapSettings.magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        // A new handler created with code 5 becomes the sensor settings' host on each resume.
        mapPresenter.mapSettings.host = new MapEventHandler(mapPresenter, 5);
        if (!(mapPresenter.activityClient == null || mapPresenter.activityIntent == null)) {
            mapPresenter.activityClient.requestActivityUpdates(30000L, mapPresenter.activityIntent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle bundle2 = new Bundle();
        // MapView writes its state into its own bundle, which onCreateView reads back under the
        // same key.
        this.mapView.onSaveInstanceState(bundle2);
        outState.putBundle("bundle_key_map_state", bundle2);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dpConverter exists only from this point on; the fallback branch of the timer layout
        // listener uses it.
        this.dpConverter = new DisplayHelper(getContext(), 1);
        ((MapPresenter) this.presenter).showWalkthrough();
    }

    /**
     * Always replaces optionsDialog with a new instance and needs a context. Share location and
     * map type are always set; leave is set only when z is true, and the ride and meeting point
     * actions only when z2 is true. Callers pass isWaveGroup() as z and hasMeetingPoint() as z2.
     */
    public final void buildOptionsDialog(boolean z, boolean z2) {
        Context context = getContext();
        OptionsDialog optionsDialog2 = new OptionsDialog(context, null);
        this.optionsDialog = optionsDialog2;
        optionsDialog2.shareLocationListener = this.shareLocationListener;
        optionsDialog2.mapTypeListener = this.mapTypeListener;
        if (z) {
            optionsDialog2.leaveListener = this.leaveListener;
        }
        if (z2) {
            optionsDialog2.uberListener = this.uberListener;
            optionsDialog2.meetingPointListener = this.meetingPointListener;
        }
    }

    public void applyPanelSlide(float f) {
        // Moves the timer, the panel contents and the map together as the panel slides, using the
        // same i as the first layout pass.
        float measuredHeight = (float) this.slidingContainer.getMeasuredHeight();
        float dimension = this.timer.getContext().getResources().getDimension(R.dimen.wave_timer_component_size) / 2.0f;
        float dimension2 = this.timer.getContext().getResources().getDimension(R.dimen.wave_timer_margin_bottom);
        int i = (int) (measuredHeight - (dimension + dimension2));
        // The timer's Y at the first slide becomes the base position and is cached in progress.
        // While progress is 0, it is read again on each call.
        if (this.timer.progress == 0) {
            this.timer.progress = (int) this.timer.getY();
        }
        // Example: a base of 100 with i = 500 puts the timer at 600 when collapsed (f = 0), 350
        // halfway and 100 when expanded.
        float f3 = ((float) this.timer.progress) + (((float) i) * (1.0f - f));
        this.timer.setY(f3);
        // The large container fades in as the small one fades out; at f = 0.25 their alphas are
        // 0.25 and 0.75.
        this.mapPanel.bigContainer.setAlpha(f);
        this.mapPanel.smallContainer.setAlpha(1.0f - f);
        if (this.panelOffset == 0) {
            // Example: a 400 px expanded size with a 200 px visible part gives an offset of 100,
            // so at f = 1 the map sits at Y = -100. A result of 0 is computed again on the next
            // call.
            this.panelOffset = ((int) (this.expandedPanelSize - this.expandedPanelVisiblePart)) / 2;
        }
        this.mapView.setY((((float) this.panelOffset) * f) * -1.0f);
    }

    public void showExpelledDialog() {
        if (getActivity() != null) {
            WaveAlertDialog waveAlertDialog = new WaveAlertDialog(getActivity(), null);
            waveAlertDialog.styledTitle = getString(R.string.expelled_dialog_title);
            waveAlertDialog.positiveText = getString(R.string.btn_accept);
            // Not cancelable, so the dialog closes only through its button. onNegative goes to
            // location loading and onPositive does nothing.
            waveAlertDialog.setCancelable(false);
            waveAlertDialog.listener = new WaveAlertDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    ((MapPresenter) MapFragment.this.presenter).model.showLocationLoading();
                }

                @Override
                public void onPositive() {
                }
            };
            waveAlertDialog.show();
        }
    }

    public void showWaveExpiredDialog() {
        if (getActivity() != null) {
            WaveAlertDialog waveAlertDialog = new WaveAlertDialog(getActivity(), null);
            waveAlertDialog.styledTitle = getString(R.string.map_dialog_wave_expire_title);
            waveAlertDialog.body = getString(R.string.map_dialog_wave_expire_body);
            waveAlertDialog.positiveText = getString(R.string.btn_accept);
            // Same setup as the expelled dialog, with a body text added.
            waveAlertDialog.setCancelable(false);
            waveAlertDialog.listener = new WaveAlertDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    ((MapPresenter) MapFragment.this.presenter).model.showLocationLoading();
                }

                @Override
                public void onPositive() {
                }
            };
            waveAlertDialog.show();
        }
    }

    public boolean isPanelCollapsed() {
        // Only COLLAPSED counts as collapsed; any other panel state returns false.
        return this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    @Override
    public String getScreenName() {
        return "MapView";
    }

    @Override
    public String getTitle() {
        // This screen has no title.
        return null;
    }

    /**
     * The timer's listener on this screen: an ended wave shows the expiry dialog.
     */
    public static class PanelTimerListener implements WaveTimer.TimerListener {
        public final MapFragment mapFragment;

        public PanelTimerListener(MapFragment mapFragment) {
            this.mapFragment = mapFragment;
        }
    }

    /**
     * Implemented in setListeners to handle the panel's share action.
     */
    public interface PanelCallback {
        void onShare();
    }
}
