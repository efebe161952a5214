/*
 * Shows one wave on a map, with a top panel that expands into wave details, a participant list and
 * a call or photo popup. onCreate checks Play Services, binds the views and pulls services from
 * ServiceLocator. onResume reads the wave id and flags from the intent and checks permissions
 * before loading the wave. The load result flows through setWave into refreshInfo, which pushes
 * the wave into the map fragment and the three panel fragments; those fragments hand themselves
 * over through the register callbacks and must be registered before a wave arrives. Location
 * updates, refresh events, renames and image uploads each replace the shared wave field.
 */
package com.obvovo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import bolts.Continuation;
import bolts.Task;

import com.animations.view.library.AnimationTechnique;
import com.animations.view.library.ViewAnimator;
import com.squareup.picasso.Picasso;
import com.obvovo.adapters.ParticipantsAdapter;
import com.obvovo.entities.Contact;
import com.obvovo.entities.Wave;
import com.obvovo.events.EventHub;
import com.obvovo.events.listeners.ChatMessageListener;
import com.obvovo.events.listeners.RefreshListener;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.map.MapChangeTimeFragment;
import com.obvovo.map.MapContactPanelFragment;
import com.obvovo.map.MapMeetingPointFragment;
import com.obvovo.map.WaveMapFragment;
import com.obvovo.model.LatLng2;
import com.obvovo.newlocation.LocationListener;
import com.obvovo.newlocation.LocationTracker;
import com.obvovo.placeapi.GooglePlace;
import com.obvovo.services.WaveImageService;
import com.obvovo.services.WaveInfoService;
import com.obvovo.services.WaveService;
import com.obvovo.storage.AppStorage;
import com.obvovo.transforms.CircleTransform;
import com.obvovo.utils.ActivityResultHandler;
import com.obvovo.utils.AppDialog;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.DialogBuilder;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.GeoUtils;
import com.obvovo.utils.InputUtils;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.NotificationUtils;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.PhoneUtils;
import com.obvovo.utils.PlayServicesUtils;
import com.obvovo.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for the map, change-time, contact-panel and meeting-point fragments; each
 * fragment passes itself in through its register method, which is the only way the fragment fields
 * get set.
 */
public class MapActivity extends BaseWaveActivity implements MapChangeTimeFragment.ChangeTimeListener, MapContactPanelFragment.ContactPanelListener, MapMeetingPointFragment.MeetingPointListener, WaveMapFragment.WaveMapListener {

    /**
     * True while the standard map type is shown; onClickMapChange flips it and switches the
     * fragment to match.
     */
    public boolean standardMap = true;
    /**
     * Static buffer reused by getLocationOnScreen in setExpanded and shared by every instance;
     * index 1 holds the on-screen y coordinate.
     */
    private static int[] screenLocation = new int[2];
    private WaveMapFragment mapFragment;
    /**
     * Once set, showDialog shows nothing more; nothing in this class clears it, so at most one
     * such dialog appears per activity instance.
     */
    private boolean dialogShown = false;
    private MapChangeTimeFragment changeTimeFragment;
    private MapMeetingPointFragment meetingPointFragment;
    private MapContactPanelFragment contactPanelFragment;
    WaveImageService waveImageService;
    /**
     * The id of the wave that will be loaded
     */
    private String waveId;
    /**
     * Determines if the top info is currently expanded to show the details of the wave
     */
    private boolean expanded;
    /**
     * The wave being displayed by this activity
     */
    private Wave wave;
    /**
     * Holds the views inflated from the view stubs; see MapViews for the binding rules.
     */
    private MapViews views = new MapViews();
    WaveInfoService waveInfoService;
    /**
     * Title captured just before a rename request so titleCallback can put it back if the request
     * fails.
     */
    private String previousTitle;
    private TextView chatCountView;
    /**
     * Unread chat messages for this wave: seeded from AppStorage on resume, raised by chatListener
     * and zeroed when the chat opens.
     */
    private int chatCount = 0;

    /**
     * Kept so the OK button's click handler inside showDialog can dismiss the dialog it belongs
     * to.
     */
    private AppDialog dialog2;

    private void updateTimeFragment(Wave wave){
        // The null check lets this run before the change-time fragment has registered.
        if(changeTimeFragment!=null)changeTimeFragment.showWave(wave);
    }

    private WaveService waveService;
    /**
     * Registered in onResume and removed in onPause. Work is posted to the UI thread because
     * loadWave touches views; with no wave id there is nothing to reload, so the activity closes.
     */
    RefreshListener expiredListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( waveId != null ) {
                        loadWave(waveId);
                    } else {
                        finish();
                    }
                }
            });
        }
    };

    private LocationTracker locationTracker;
    private EventHub eventManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map needs Google Play Services, so without them the activity shows why and finishes;
        // the return stops layout and service setup from running on a finishing activity.
        if ( !PlayServicesUtils.isAvailable(getApplicationContext()) ) {
            if ( PlayServicesUtils.isUpdating(getApplicationContext()) ) {
                ToastUtils.show(this,getString(R.string.play_services_msg_updating) );
            } else {
                ToastUtils.show(this,getString(R.string.play_services_msg_unavailable) );
            }
            finish();
            return;
        }

        setContentView(R.layout.activity_map);
        getSupportActionBar().hide();
        // Keeps the screen on while the map is visible so live positions stay in view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chatCountView=(TextView)findViewById(R.id.chat_count);

        // All services come from the shared ServiceLocator; onResume and the callbacks use these
        // fields, so they must be set before onResume runs.
        waveService = ServiceLocator.getInstance().getWaveService();
        locationTracker = ServiceLocator.getInstance().getLocationTracker();
        eventManager = ServiceLocator.getInstance().getEventHub();
        waveInfoService = ServiceLocator.getInstance().getWaveInfoService();
        waveImageService = ServiceLocator.getInstance().getWaveImageService();

        setupViews();

        // No wave is loaded yet, so this only collapses the panel and creates the participants
        // adapter that refreshInfo later relies on.
        setExpanded(false);
    }

    /**
     * Set from the PENDING_ACCEPT extra; when true, a successful load also accepts the invitation,
     * and reloadCallback2 clears it afterwards.
     */
    private boolean pendingAccept = false;
    /**
     * Opens the map for one wave; onResume reads the id back from the same extra key.
     */
    public static void start2(String waveId,Context context){
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("com.obvovo.extra.WAVE_ID", waveId);
            context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are added on every resume and removed in onPause, so events only reach a
        // visible activity.
        eventManager.addRefreshListener(expiredListener);
        eventManager.addChatListener(chatListener);

        // Extras are read on each resume, so a new WAVE_ID in the intent replaces the stored id.
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            if ( extras.containsKey("com.obvovo.extra.WAVE_ID") ) {
                waveId = extras.getString("com.obvovo.extra.WAVE_ID");
            }
            if(extras.containsKey("com.obvovo.extra.PUSH_ID")){
                int extra = extras.getInt("com.obvovo.extra.PUSH_ID");
                // Opening from a push dismisses the notification that carried this id.
                ServiceLocator.getInstance().getPushNotifier().cancelNotification(extra);
            }
            if(extras.containsKey("com.obvovo.extra.PENDING_ACCEPT")){
                pendingAccept = extras.getBoolean("com.obvovo.extra.PENDING_ACCEPT");
                // The flag is removed from the intent so a later resume does not accept the
                // invitation again.
                getIntent().removeExtra("com.obvovo.extra.PENDING_ACCEPT");
            }
        }

        //requires a few permissions
        if(!PermissionUtils.hasMapPermissions(this)){
            // Without the map permissions nothing is loaded and the location listener is not added
            // on this resume; request code 3 identifies the permissions request.
            PermissionsActivity.launch(this, 3);
        }else {
            if (waveId != null) {
                loadWave(waveId);
            } else {
                // There is no wave to show without an id, so the activity closes instead of
                // showing an empty map.
                finish();
            }
            locationTracker.addListener(locationListener);
            setExpanded(false);
            NotificationUtils.clearAll(this);
            // The stored unread count for this wave replaces whatever was counted in memory before
            // the pause.
            chatCount = AppStorage.getUnreadChatCount( this,waveId);
            updateChatCountView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume; the location listener is removed here even when
        // the permission branch skipped adding it.
        eventManager.removeRefreshListener(expiredListener);
        eventManager.removeChatListener( chatListener);
        locationTracker.removeListener( locationListener );
    }

    private void checkExpired() {
        // The null check lets this run before the first load completes.
        if ( wave != null && wave.isExpired() ) {
            showExpiredMessage();
        }
    }

    private void showExpiredMessage() {
        showDialog(R.string.wave_has_expired);
    }

    private void showDialog(int message) {
        // Guards against stacking dialogs when several callbacks find the wave expired; pressing
        // OK both dismisses and finishes the activity.
        if(!dialogShown){
            dialogShown = true;
            DialogBuilder dialog = new DialogBuilder(this,false,false);
            dialog.setMessage( message )
            .hideTitle()
            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    finish();
                }
            });
            dialog2 = dialog.create();
            dialog2.show();
        }
    }

    // ----------
    // EXP_TITLE
    // ----------
    public void onClickTopTitle(View view) {
        // Toggling does nothing until a wave has loaded, since the expanded panel has no data to
        // show before that.
        if ( wave != null ) {
            setExpanded( !expanded);
        }
    }

    private void restoreExpanded() {
        // Reapplies the current expanded state so the titles and listeners are refreshed from the
        // newly loaded wave.
        setExpanded(expanded);
    }

    public void setExpanded(boolean expanded) {
        // The flag is stored before the view check, so a call made before the stubs are bound
        // still decides the state the next call applies.
        this.expanded = expanded;

        if(views.expandedView==null || views.topInfoTitle==null){
            return;
        }

        // The adapter is created once and reused; the onCreate call to setExpanded creates it,
        // which is what lets refreshInfo use it without a check.
        if(participantsAdapter ==null){
            participantsAdapter = new ParticipantsAdapter(this);
            views.participantsList.setAdapter(participantsAdapter);
            views.participantsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    selectParticipant(position);
                }
            });
        }

        if ( expanded ) {
            views.expandedView.setVisibility(View.VISIBLE);
            // Expanding always starts with the contacts list hidden and the panel at wrap-content
            // height; toggleContactsLayout enlarges it later.
            views.bottomContainer.setVisibility(View.GONE);
            views.expandedView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            views.topInfoTitle.setVisibility(View.INVISIBLE);
        } else {
            views.topInfoTitle.setVisibility(View.VISIBLE);
            views.expandedView.setVisibility(View.GONE);
        }

        //update the data
        Wave wave = this.wave;
        if ( wave != null ) {
            // Direct waves show the other contact's name instead of a wave title.
            String title = wave.isDirect() ? wave.getContact().getName()
                    : wave.getTitle();

            views.topInfoTitle.setText(title);
            views.titleEdit.setText(title);
            boolean editable = wave.isEditable();
            // The cursor shows only when the wave is editable; the Done action in setupViews still
            // sends a rename whenever the device is online.
            views.titleEdit.setCursorVisible(editable);

            // the title of a direct wave cannot be edited
            if ( wave.isDirect() ) {
                // For direct waves the title field cannot take focus, and a tap or a long press
                // acts like the back key.
                views.titleEdit.setFocusableInTouchMode(false);
                views.titleEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                views.titleEdit.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onBackPressed();
                        return true;
                    }
                });
            }
        }

        // update map padding
        views.topInfoBack.postDelayed(new Runnable() {
            @Override public void run() {
                if ( getMapFragment() != null && getMapFragment().getMap() != null ) {
                    views.topInfoBack.getLocationOnScreen(screenLocation);
                    int y = screenLocation[1];
                    int defaultTopInfoOffset = 50; //px
                    y = y - defaultTopInfoOffset + views.topInfoBack.getMeasuredHeight();
                    int width = (int) ( 0 * getResources().getDisplayMetrics().density);

                    getMapFragment().getMap().setPadding(0, y, width, 0);
                }
            }
        }, 0);

        // Any open call or photo popup is closed whenever the panel is expanded or collapsed.
        updateCallPopup( false );
    }

    private void setImageRefreshing( boolean refreshing ) {
        // The switcher holds a progress view and the image; it moves only when the requested state
        // differs from what is shown, so repeated calls with the same value do nothing.
        if ( views.imageSwitcher.getCurrentView().getId() == views.progress.getId() ) {
            if ( !refreshing ) {
                Logger.debug(TAG,"Image refreshing set to false");
                views.imageSwitcher.showNext();
            }
        } else {
            if ( refreshing ) {
                Logger.debug(TAG,"Image refreshing set to true");
                views.imageSwitcher.showPrevious();
            }
        }
    }

    private void loadWave(String waveId) {
        Logger.debug(TAG, "Loading wave '" + waveId + "'");
        // The spinner stays on until the wave image finishes loading or the load callback changes
        // it.
        setImageRefreshing(true);
        waveService.getWave(waveId, loadWaveCallback);
    }

    // ---------
    // MAP
    // ---------
    private Continuation<Wave,Task<Void>> loadWaveCallback = new Continuation<Wave, Task<Void>>() {
        @Override
        public Task<Void> then(Task<Wave> task) throws Exception {
            if ( task.isFaulted() ) {
                if(ObvoVo.serverDown){
                    showServerDownDialog(MapActivity.this);
                }else {
                    Logger.error(TAG, "Load waves task failed", task.getError());
                }
            } else {
                final Wave newWave = task.getResult();
                setWave(newWave);

                if(pendingAccept){
                    refreshPositions();
                }

                if ( mapFragment != null ) {
                    mapFragment.zoomToEverything(true);
                }
            }

            return null;
        }
    };
    /**
     * Runs after each location-triggered fetch: replaces the wave, checks expiry, updates the time
     * and contact panels without animation, logs each user's longitude and latitude, then hands
     * the wave to the map.
     */
    private Continuation<Wave,Task<Void>> positionCallback = new Continuation<Wave, Task<Void>>() {
        @Override
        public Task<Void> then(Task<Wave> task) throws Exception {
            if ( task.isFaulted() ) {
                if(ObvoVo.serverDown){
                    showServerDownDialog(MapActivity.this);
                }else {
                    Logger.error(TAG, "Position error update", task.getError());
                }
            } else {
                wave = task.getResult();
                checkExpired();
                changeTimeFragment.showWaveWithoutAnim(wave);
                contactPanelFragment.updateContacts(wave);
                String msg = "position --> ";
                for(Contact u : wave.getUsers()){
                    LatLng2 location = u.getLocation();
                    msg += u.getId() +" ["+location.getLongitude()+","+location.getLatitude()+"] ";
                }
                Logger.debug("borrar", msg);

                showWaveOnMap(wave);
            }
            return null;
        }
    };

    /**
     * Runs whether or not the accept call failed; it clears the pending flag and re-applies the
     * current wave field rather than the task's result.
     */
    private Continuation<Wave,Void> reloadCallback2 = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            pendingAccept = false;
            setWave(wave);
            return null;
        }
    };

    private void refreshPositions() {
        // Reads wave without a null check, so it is only reached after setWave has stored a loaded
        // wave.
        ServiceLocator.getInstance().getInvitationService().acceptWave(wave.getId(), reloadCallback2);
    }

    protected void setWave(Wave wave) {
        // Order matters: the field is set first because refreshInfo reads it back through getWave.
        this.wave = wave;
        refreshInfo(true);
        checkExpired();
    }

    private void showWaveOnMap(Wave newWave)
    {
        wave = newWave;
        mapFragment.setSession(wave);
        mapFragment.reload();
    }

    // ---------------------
    // EXPANDED VIEW
    // ---------------------

    private Continuation<Wave,Void> titleCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if ( task.isFaulted() ) {
                views.titleEdit.setText( previousTitle );
                views.topInfoTitle.setText(previousTitle);
                if(ObvoVo.serverDown){
                    showServerDownDialog(MapActivity.this);
                }else {
                    ToastUtils.show(getApplicationContext(), getString(R.string.failed_to_change_title));
                }
            } else {
                Wave newWave = task.getResult();
                wave = newWave;
                String newTitle = newWave.getTitle();
                views.titleEdit.setText(newTitle);
                views.topInfoTitle.setText(newTitle);
                ToastUtils.show( getApplicationContext(), getString( R.string.title_changed ) );
            }

            setExpanded(false);
            return null;
        }
    };

    private void changeTitle(String title) {
        // Renaming needs a loaded wave, so a missing one is reported instead of sent.
        if ( wave == null ) {
            ErrorReporter.report( "Tried to change title to a null wave", "New title is '"+title+"'", new Exception() );
        } else {
            previousTitle = wave.getTitle();
            // The request uses the waveId field; previousTitle is taken from the wave just before
            // the call so a failure can restore it.
            waveInfoService.changeTitle(waveId,title,titleCallback);
        }
    }

    /**
     * Pushes the current wave into every UI piece: the avatar, the title panel, the map and the
     * three fragments, then re-installs the panel click handlers. It returns early when no wave is
     * loaded; the fragment fields are used without checks, so the fragments must already be
     * registered.
     */
    private void refreshInfo(boolean waveWasJustLoaded) {
        Wave wave = getWave();
        Logger.debug(TAG,"Refreshing info using wave '" + ( wave==null ? "null" : wave.getId() ) + "' WaveWasJustLoaded? "+ waveWasJustLoaded);
        if ( wave == null ) {
            Logger.warn(TAG,"Cannot refresh info because wave is null");
            return;
        }


        // load photo
        if(wave.isDirect()){
            loadWaveImage(wave.getContact().getImageUrl());
        }else {
            loadWaveImage(wave.getImageUrl());
        }

        restoreExpanded();

        // The map session is replaced only for a fresh load or when the map has none; other
        // refreshes keep the current session and just reload it.
        if(waveWasJustLoaded || mapFragment.getSession()==null) {
            mapFragment.setSession(wave);
        }

        //reloading the map
        mapFragment.reload();
        changeTimeFragment.showWaveAndRefresh(wave);
        contactPanelFragment.showWave(wave);
        meetingPointFragment.showWave(wave);

        updateTimeFragment(wave);

        // set listeners
        meetingPointFragment.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the meeting point panel stops auto-zoom and centres on the meeting
                // point; it reports the press as handled only when the map is there.
                boolean handled;
                if(mapFragment!=null){
                    mapFragment.disableAutoZoom();
                    mapFragment.centerOnMeetingPoint();
                    handled = true;
                }else{
                    handled = false;
                }

                return handled;
            }
        });
        contactPanelFragment.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the contact panel stops auto-zoom and fits every marker into view.
                boolean result = true;
                if(mapFragment!=null){
                    mapFragment.disableAutoZoom();
                    mapFragment.zoomToEverything(true);
                }else{
                    result = false;
                }
                return result;
            }
        });
        contactPanelFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG,"ContactsFragment: onExpand called");
                // the other panels are set to loading
                if(meetingPointFragment !=null){
                    meetingPointFragment.setLoading(true);
                }
                if(changeTimeFragment !=null){
                    changeTimeFragment.setLoading(true);
                }

                setExpanded(false);

                v.requestLayout();
                v.invalidate();
            }
        });

        //participants list
        if(wave.isEditable()){
            participantsAdapter.setWave(getWave());
            List<Contact> users =participantsAdapter.getParticipants();
            users.clear();
            users.addAll(wave.getParticipants());
            participantsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the wave avatar. With a URL, Picasso circle-crops and resizes the image to a square of
     * the wave_map_image_size dimension; on error, or with no URL, the initial of the title is
     * shown instead. Each path ends by switching the spinner off. The fallback reads the wave
     * field, so a wave must be loaded.
     */
    private void loadWaveImage(String imageUrl)
    {
        setImageRefreshing(true);
        final ImageView imageView = views.image;
        if ( imageUrl != null ) {
            Picasso.with(this)
                    .load(Uri.parse(imageUrl))
                    .transform(new CircleTransform())
                    .resize( getResources().getDimensionPixelSize( R.dimen.wave_map_image_size),getResources().getDimensionPixelSize( R.dimen.wave_map_image_size))
                    .into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    views.image.setVisibility( View.VISIBLE );
                    views.noAvatar.setVisibility( View.GONE );
                    // Clears the placeholder background so only the cropped circle shows.
                    imageView.setBackgroundResource(0);
                    setImageRefreshing(false);
                }

                @Override
                public void onError() {
                    views.noAvatar.setVisibility( View.VISIBLE );
                    views.image.setVisibility( View.GONE );
                    String title = wave.isDirect() ? wave.getContact().getName() : wave.getTitle();
                    // The fallback uses the same title rule as setExpanded: the contact's name for
                    // direct waves, otherwise the wave title.
                    views.characterView.setText( AppUtils.getInitial(title) );
                    views.characterView.setTextSize( 30 );
                    setImageRefreshing(false);
                }
            });
        } else {
            views.noAvatar.setVisibility( View.VISIBLE );
            views.image.setVisibility( View.GONE );
            String title = wave.isDirect() ? wave.getContact().getName() : wave.getTitle();
            views.characterView.setText( AppUtils.getInitial(title) );
            views.characterView.setTextSize( 30 );
            setImageRefreshing(false);
        }
    }
    // --------
    // ON CLICK
    // --------

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: first the call popup, then the contacts list, then the
        // expanded panel, and only then navigates up to the parent activity.
        if ( expanded ) {
            if ( isContactsVisible() ) {
                if ( isCallPopupVisible() ) {
                    toggleCallPopup();
                } else {
                    toggleContactsLayout();
                }
            } else {
                setExpanded(false);
            }
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    /**
     * The on-screen back button follows the same unwinding order as the hardware back key.
     */
    public void onClickBack(View view) {
        if ( expanded ) {
            if ( isContactsVisible() ) {
                if ( isCallPopupVisible() ) {
                    toggleCallPopup();
                } else {
                    toggleContactsLayout();
                }
            } else {
                setExpanded(false);
            }
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    public void onClickRefresh(View view) {
        // Unlike loadWave, this uses fetchWave, but the result goes through the same
        // loadWaveCallback.
        if ( NetworkUtils.checkOnline(this) ) {
            setImageRefreshing( true );
            waveService.fetchWave(waveId, loadWaveCallback);
        }
    }

    public void  onClickImage(View view) {
        // Photo options are offered only for non-direct waves, since a direct wave's picture comes
        // from the contact.
        if(!wave.isDirect()){
            showPhotoOptions(true);
        }
    }

    public WaveMapFragment getMapFragment() {
        return mapFragment;
    }

    //WaveMapListener
    @Override
    public void registerMapFragment(WaveMapFragment waveMapFragment) {
        // Logs whether the map fragment was set before and after this registration.
        Logger.verbose(TAG,"Setting WaveMapFragment "+ (mapFragment!=null?"not ":"") + "null -> "+ (waveMapFragment!=null ? "not " : ""));
        this.mapFragment = waveMapFragment;
    }


    //CHANGE TIME FRAGMENT
    @Override
    public void registerChangeTimeFragment(MapChangeTimeFragment changeTimeFragment) {
        this.changeTimeFragment = changeTimeFragment;
    }

    @Override
    public void registerContactPanelFragment(MapContactPanelFragment contactPanelFragment) {
        this.contactPanelFragment = contactPanelFragment;
    }

    @Override
    public void onContactChecked(Contact user, boolean isChecked) {
        // Checking or unchecking a contact stops auto-zoom so the manual focus or selection is not
        // overridden.
        mapFragment.disableAutoZoom();
        mapFragment.focusUser(user);
    }

    @Override
    public void onContactUnchecked(Contact user, boolean unchecked) {
        mapFragment.disableAutoZoom();
        mapFragment.selectUser(user);
    }

    @Override
    public void registerMeetingPointFragment(MapMeetingPointFragment meetingPointFragment) {
        this.meetingPointFragment = meetingPointFragment;
    }

    @Override
    public void onMeetingPointSet(double lat, double lng, String name) {
        // Shows the new meeting point and then fits every marker, including the new point, into
        // view.
        if (mapFragment!=null) {
            mapFragment.showMeetingPoint(lat, lng, name);
            mapFragment.zoomToEverything(true);
        }
    }

    public void onClickMessageBoard(View view) {
        // Requires a network connection and a loaded wave; the unread count is zeroed in memory
        // before the chat opens.
        if ( NetworkUtils.checkOnline(this) && wave!= null ) {
            resetChatCount();
            Intent intent = new Intent( this, ChatActivity.class );
            intent.putExtra( "com.obvovo.extra.WAVE_ID", wave.getId());
            // Tells the chat screen that navigating up should return to this map.
            intent.putExtra( "com.obvovo.extra.GO_UP_TO", ChatActivity.GO_UP_TO_ORIGIN );
            startActivity(intent);
        }
    }

    protected void onClickCall(View view) {
        // Direct waves dial the contact directly; group waves toggle the participants list so a
        // person can be picked.
        if ( getWave().isDirect() ) {
            PhoneUtils.call(this, getWave().getContact().getPhoneNumber());
        } else {
            toggleContactsLayout();
        }
    }

    public Wave getWave() {
        return wave;
    }

    @Override
    public void onImageCropped(Uri imageUri) {
        // An image for a wave that is not loaded is reported and dropped.
        if ( getWave() == null ) {
            ErrorReporter.report("Cannot change wave image because wave is null", "", new Exception() );
            return;
        }

        // The panel is expanded so the avatar and its spinner are visible while the upload runs.
        setExpanded( true );
        setImageRefreshing( true );

        //sending image to waveImageService
        InputStream iStream;
        try {
            iStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            ErrorReporter.reportWithTag("Failed to received cropped image", "Error opening image stream from uri "+imageUri, e, TAG);
            return;
        }

        Bitmap bm;
        // The stream is closed in finally whether or not decoding succeeds; a failed close is only
        // logged.
        try {
            bm = BitmapFactory.decodeStream(iStream);
        } finally {
            try {
                iStream.close();
            } catch (IOException e) {
                Logger.warn(TAG, "Error closing image stream from uri " + imageUri);
            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG,100,stream);
        byte[] byteArray = stream.toByteArray();

        // The upload is keyed by the waveId field; imageCallback handles the result.
        waveImageService.uploadImage(waveId,byteArray,imageCallback);

    }

    /**
     * On failure the initial-letter placeholder replaces the avatar and either the server-down
     * dialog or a toast appears; on success the returned wave replaces the field and its new image
     * URL is loaded.
     */
    private Continuation<Wave,Void> imageCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if(task.isFaulted()){
               loadWaveImage(null);
                if(ObvoVo.serverDown){
                    showServerDownDialog(MapActivity.this);
                }else {
                    ErrorReporter.reportWithTag("Save wave image", "Error while setting new wave image", task.getError(), TAG);
                    ToastUtils.show(getApplicationContext(), getString(R.string.failed_to_set_photo));
                }
            }else{
                wave = task.getResult();
                loadWaveImage(wave.getImageUrl());
                Logger.info(TAG,"Image modified successfully");
            }
            return null;
        }
    };

    /**
     * Both stubs are bound before any listener is attached, because the call button, message board
     * and title field only exist after inflation.
     */
    private void setupViews() {
        views.bindTopInfo( findViewById(R.id.top_info) , getApplicationContext() );
        views.bindExpandedView( findViewById(R.id.top_info_expanded) , getApplicationContext() );
        views.bindCallOptions( findViewById( R.id.container_call_options ) );
        views.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCall(v);
            }
        });
        views.messageBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMessageBoard(v);
            }
        });
        views.titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
              @Override
              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  boolean handled = false;
                  // Only the Done action is handled: it hides the keyboard and, if online, sends
                  // the trimmed title; returning false when offline lets the system handle the
                  // action.
                  if (actionId == EditorInfo.IME_ACTION_DONE) {
                      InputUtils.hideKeyboard( views.titleEdit, getApplicationContext() );
                      if ( NetworkUtils.checkOnline(MapActivity.this) ) {
                          String title = views.titleEdit.getText().toString().trim();
                          changeTitle(title);
                          handled = true;
                      }
                  }
                  return handled;
              }
          }
        );
    }

    @Override
    public void onEditRequested() {
        // Sets the other panels to loading and collapses the top panel; both fragment fields are
        // used without checks here.
        contactPanelFragment.setLoading(true);
        changeTimeFragment.setLoading(true);
        setExpanded(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Shows the message board only when a keyboard is available; other keyboardHidden values
        // leave it unchanged.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            views.messageBoard.setVisibility(View.GONE);
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            views.messageBoard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeetingPointRemoved() {
        // After a meeting point is removed, the map refits the remaining markers.
        mapFragment.zoomToEverything(false);
    }


    public void onClickAddContacts(View view){
        // The contact panel is set to loading before leaving, since membership may change on the
        // other screen.
        contactPanelFragment.setLoading(true);
        Intent intent = new Intent( this, AddPeopleActivity.class );
        intent.putExtra( "com.obvovo.extra.WAVE_ID", wave.getId() );
        startActivity(intent);
    }

    public void onClickRemoveContacts(View view){
        contactPanelFragment.setLoading(true);
        Intent intent = new Intent( this,RemoveMembersActivity.class );
        intent.putExtra( "com.obvovo.extra.WAVE_ID", wave.getId() );
        startActivity(intent);
    }

    // ---------
    // CHANGE TIME FRAGMENT
    // ---------

    @Override
    public void onChangeTimeCancel() {
        // Either outcome of the time panel sets the other two panels to loading, and only when
        // both are registered.
        if(contactPanelFragment !=null && meetingPointFragment !=null){
            contactPanelFragment.setLoading(true);
            meetingPointFragment.setLoading(true);
        }
    }

    @Override
    public void onChangeTimeConfirm() {
        if(contactPanelFragment !=null && meetingPointFragment !=null){
            contactPanelFragment.setLoading(true);
            meetingPointFragment.setLoading(true);
        }
    }

    @Override
    public void onChangeTimeFinished() {
        // The activity is closed on the UI thread, since this callback is not assumed to arrive
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void toggleContactsLayout() {
        // Showing the contacts list stretches the expanded panel to fill its parent; hiding it
        // shrinks the panel back to wrap-content.
        if ( isContactsVisible() ) {
            views.bottomContainer.setVisibility(View.GONE);
            views.expandedView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
            Logger.debug(TAG,"Setting layoutParams of view "+views.expandedView.getId()+" to wrap_content");
        } else {
            views.bottomContainer.setVisibility(View.VISIBLE);
            views.expandedView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Logger.debug(TAG,"Setting layoutParams of view "+views.expandedView.getId()+" to match_parent");
        }
    }

    private boolean isContactsVisible() {
        // The list counts as shown only when its container is VISIBLE; GONE and INVISIBLE both
        // count as hidden.
        return views.bottomContainer.getVisibility() == View.VISIBLE;
    }

    private boolean isCallPopupVisible() {
        return views.callOptions.getVisibility() == View.VISIBLE;
    }

    private void updateCallPopup( boolean visible ) {
        // Toggles only when the current state differs from the requested one, so it effectively
        // sets the popup's visibility to the requested value.
        if ( (isCallPopupVisible() && !visible) || (!isCallPopupVisible() && visible) ) {
            toggleCallPopup();
        }
    }

    private void toggleCallPopup() {
        if ( isCallPopupVisible() ) {
            Logger.debug(TAG,"Setting call popup to gone");
            views.callOptions.setVisibility(View.GONE);
        } else {
            Logger.debug(TAG,"Setting call popup to visible");
            views.callOptions.setVisibility(View.VISIBLE);
        }
    }

    public void onClickFooterCall(View view) {
        // Does nothing until a participant has been selected in the adapter.
        if (participantsAdapter.getSelected() != null) {
            PhoneUtils.call(this, participantsAdapter.getSelected().getPhoneNumber());
        }
    }

    public void onClickFooterMessage(View view) {
        if (participantsAdapter.getSelected() != null) {
            PhoneUtils.sendMessage(this, participantsAdapter.getSelected().getPhoneNumber(), null);
        }
    }

    public void onClickFooterCancel(View view) {
        toggleCallPopup();
    }

    /**
     * Marks the participant, opens the popup and relabels its two buttons with that person's name.
     * The same buttons are relabelled by showPhotoOptions, so whichever method ran last decides
     * what they do.
     */
    protected void selectParticipant(int position){
        participantsAdapter.setSelected(position);

        if ( !isCallPopupVisible() ) {
            toggleCallPopup();
        }
        String participantName = participantsAdapter.getSelected().getName();

        views.callButton.setText(getResources().getString(R.string.call, participantName));
        views.messageButton.setText(getResources().getString(R.string.message, participantName));

        views.callButton.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v){
               onClickFooterCall(v);
               Logger.debug(TAG, "onClickFooterCall");
           }
        });

        views.messageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Logger.debug(TAG,"onClickFooterMessage");
                onClickFooterMessage(v);
            }
        });
    }

    //WHEN YOU CLICK IN THE TOP OPTION PHOTO
    private void showPhotoOptions( boolean visible ) {
        // Reuses the call popup for photo actions: it opens the popup if it is closed and points
        // the two buttons at the camera and the gallery.
        if ( !isCallPopupVisible() ) {
            toggleCallPopup();
        }

        views.callButton.setText(getResources().getString(R.string.take_photo));
        views.messageButton.setText(getResources().getString(R.string.choose_exiting_photo));

        views.callButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onClickTakePhoto(v);
            }
        });

        views.messageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onChooseExistingPhoto(v);
            }
        });
    }

    @SuppressWarnings("UnusedParameters")
    protected void onChooseExistingPhoto(View view) {
        // Both actions hand off to request methods of the base class.
        requestPickImageFromGallery();
    }

    @SuppressWarnings("UnusedParameters")
    protected void onClickTakePhoto(View view) {
        requestTakePhoto();
    }

    public void onClickMapChange(View v){
        ErrorReporter.trackMapTypeChange();
        // The icon shows the map type currently in use.
        if(standardMap){
            switchToSatelliteMap();
            standardMap= false;
        }else{
            switchToStandardMap();
            standardMap = true;
        }
    }

    public void switchToStandardMap() {
        ImageView imageView = (ImageView)findViewById(R.id.button_map_change);
        imageView.setImageResource(R.drawable.ic_button_map_standard);
        mapFragment.useStandardMap();
    }

    public void switchToSatelliteMap() {
        ImageView imageView = (ImageView)findViewById(R.id.button_map_change);
        imageView.setImageResource(R.drawable.ic_button_map_satellite);
        mapFragment.useSatelliteMap();
    }

    @Override
    public void onMeetingPointChanged(double latitude,double longitude){
        // Reverse-geocodes the point into a place; the address becomes the place name unless it is
        // empty. The place is shown only when a wave is loaded, and a missing wave is reported.
        if(NetworkUtils.checkOnline(this)) {
            String address = GeoUtils.getAddress(this,latitude,longitude);
            GooglePlace localPlace = GeoUtils.createPlace(latitude,longitude,this);
            if(!address.isEmpty()) {
                localPlace.setName(address);
            }
            if(wave!=null){
                meetingPointFragment.showWave(wave);
                meetingPointFragment.setPlace(localPlace);
            }else{
                ErrorReporter.reportWithTag("onLongPressMeetingPoint", "Wave is null ", new Exception(), TAG);
            }
        }
    }

    @Override
    public void onDetailsRequested()
    {
        // Uses the current user's last position as the meeting point. Users are scanned in order
        // and the first one marked as me is taken; with none, it returns silently.
        if(NetworkUtils.checkOnline(this)) {
            Contact me = null;
            if (wave != null) {
                Iterator<Contact> userIterator = wave.getUsers().iterator();
                while (userIterator.hasNext()) {
                    Contact user = userIterator.next();
                    if (user.isMe()) {
                        me = user;
                        break;
                    }
                }
                if (me == null) {
                    return;
                }
                // A coordinate of exactly 0 counts as an unknown position: latitude 0.0 with
                // longitude 12.5 shows the toast instead of setting a point.
                if (me.getLocation().getLatitude() != 0. && me.getLocation().getLongitude() != 0.) {
                    onMeetingPointChanged(me.getLocation().getLatitude(), me.getLocation().getLongitude());
                } else {
                    ToastUtils.show(this, getString(R.string.location_unabled) +". "+ getString(R.string.try_again_later));
                }
            } else {
                ErrorReporter.reportWithTag("onLocationAsMeetingPointSelected", "Wave is null ", new Exception(), TAG);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug(TAG,"onActivityResult: requestCode is " + requestCode + " Result is " + resultCode);
        // All result codes, including the permission request started in onResume, are left to
        // ActivityResultHandler.
        if(!ActivityResultHandler.handle(requestCode,resultCode,intent,this,this)){
        }
    }

    /**
     * Registered only while the activity is resumed; each message bounces the counter for 700 ms,
     * adds one to the unread count and shows a chat notification, all on the UI thread.
     */
    private ChatMessageListener chatListener = new ChatMessageListener(){
          @Override
          public void onMessageReceived(final String userId, final String userName, final String message, final long time) {
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      ViewAnimator.create(AnimationTechnique.Bounce).duration(700L).animate(chatCountView);
                      incrementChatCount();
                      ServiceLocator.getInstance().getPushNotifier().showChatNotification(userName, message, userId, time);
                  }
              });
          }
      };

    /**
     * Holds the views inflated from two view stubs and the call-options container. If a bind
     * method finds something other than a ViewStub, its fields stay null, which setExpanded checks
     * for before touching the panel.
     */
    private static class MapViews{
        public View topInfoView;
        public View expandedView;
        public TextView topInfoTitle;
        public EditText titleEdit;
        public View callView;
        public View messageBoard;
        public ImageView image;
        public ViewSwitcher imageSwitcher;
        private ListView participantsList;
        public ImageButton topInfoBack;
        private View progress;
        private ViewGroup bottomContainer;
        public ViewGroup callOptions;
        public Button callButton;
        public Button messageButton;
        public TextView characterView;
        public View noAvatar;

        public void bindCallOptions(View callOptionsView){
            callOptions = (ViewGroup)callOptionsView;
            callButton = (Button)callOptions.findViewById(R.id.button_call);
            messageButton = (Button)callOptions.findViewById(R.id.button_message);
        }

        public void bindExpandedView(View view,Context context){
             if(view instanceof ViewStub){
                 expandedView = ((ViewStub)view).inflate();
                 callView = expandedView.findViewById(R.id.call_button);
                 messageBoard = expandedView.findViewById(R.id.message_board);
                 titleEdit = (EditText) expandedView.findViewById(R.id.editText);
                 imageSwitcher = (ViewSwitcher) expandedView.findViewById(R.id.switcher_image);
                 progress = expandedView.findViewById(R.id.progress);
                 image = (ImageView) expandedView.findViewById(R.id.image);
                 noAvatar = expandedView.findViewById(R.id.no_avatar);
                 // Taps on the placeholder are forwarded to the image, so both open the same photo
                 // handler.
                 noAvatar.setOnClickListener(new View.OnClickListener(){
                     @Override
                     public void onClick(View v) {
                         image.performClick();
                     }
                 });
                 characterView = (TextView) expandedView.findViewById(R.id.character);
                 participantsList = (ListView) expandedView.findViewById(R.id.list);
                 bottomContainer = (ViewGroup) expandedView.findViewById(R.id.container_bottom);

                 // The contacts list starts hidden, so isContactsVisible is false until
                 // toggleContactsLayout shows it.
                 bottomContainer.setVisibility(View.GONE); //By default
             }
        }

        public void bindTopInfo(View view,Context context){
            if(view instanceof ViewStub){
                topInfoView = ((ViewStub)view).inflate();
                topInfoTitle =  (TextView) topInfoView.findViewById(R.id.top_info_title);
                topInfoBack = (ImageButton) topInfoView.findViewById(R.id.top_info_back);
            }
        }
    }

    private static final String TAG = "MapActivity";
    /**
     * Created lazily in setExpanded and used by the participant list, the footer buttons and
     * refreshInfo.
     */
    private ParticipantsAdapter participantsAdapter;
    // Unread messages management
    private void incrementChatCount(){
        ++chatCount;
        updateChatCountView();
    }

    private void resetChatCount(){
        chatCount =0;
        updateChatCountView();
    }

    /**
     * The number is always written; the background switches to the highlighted icon only when the
     * count is above zero.
     */
    private void updateChatCountView(){
        chatCountView.setText(String.valueOf(chatCount));
        if(chatCount > 0){
            updateChatCountIcon(true);
        }else{
            updateChatCountIcon(false);
        }
    }

    private void updateChatCountIcon(boolean hasNotifications) {
        if(hasNotifications){
            chatCountView.setBackgroundResource(R.drawable.ic_chat_count_more);
        }else{
            chatCountView.setBackgroundResource(R.drawable.ic_chat_count);
        }
    }

    /**
     * Each location update refetches the whole wave while the device is online, and
     * positionCallback redraws the markers; updates that arrive offline are dropped.
     */
    private LocationListener locationListener = new LocationListener(){
        @Override
        public void onLocationUpdated() {
            if(NetworkUtils.isOnline(MapActivity.this)){
                waveService.fetchWave(waveId, positionCallback);
            }
        }
    };
}
