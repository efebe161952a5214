/*
 * Hosts the map screen for a single wave and routes the user from it to other screens. onCreate
 * takes the wave id from the launching intent and shows a MapFragment, or sends the user back to
 * MainNavigatorImpl when there is no id. Two broadcast receivers, registered in onResume and
 * unregistered in onPause, push wave and chat updates into the fragment's presenter. Results from
 * the group screens are stored in onActivityResult and applied in onPostResume through the same
 * presenter. The mapFragment field is the shared state that nearly every callback reads.
 */
package com.obvovo.navigator;

import app.navigator.BaseNavigatorActivity;
import app.navigator.LocationNavigator;
import app.presenter.MapPresenter;
import app.presenter.WaveFetchCallback2;
import app.push.MessageReceiver;
import app.push.WaveEventReceiver;
import app.callback.ResultCallback;
import app.ui.MapFragment;
import app.ui.MeetingPointSearchView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import helper.FirebaseController;

import com.obvovo.R;
import com.obvovo.components.WaveMapPanel;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.logging.LoggerFactory;

public class MapNavigatorImpl extends BaseNavigatorActivity implements LocationNavigator {
    /**
     * Assigned only in onCreate, and only when a wave id was found; the receivers, deferred result
     * handling, showAddress and showGeoPoint all reach the presenter or the UI through it.
     */
    public MapFragment mapFragment;
    public WaveEventReceiver waveChangeReceiver;
    public MessageReceiver chatMessageReceiver;
    /**
     * Holds a successful activity result until onPostResume; 0 comes from showLocationUsers and 1
     * from showUsersNearby, so a new request code needs a matching case there.
     */
    public @Nullable Integer pendingRequestCode;
    public @Nullable Intent pendingResultData;
    /**
     * Used only by showGeoPoint, as the fallback when the Google Maps navigation intent cannot be
     * resolved.
     */
    public final @NonNull FirebaseController navigationHelper = new FirebaseController<>(4);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        // The window flag keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A modified wave is refetched by id, whatever wave is shown; a name change is applied
        // only when it matches the presenter's current wave; cancel and decline events are ignored
        // here.
        waveChangeReceiver = new WaveEventReceiver(new WaveEventReceiver.WaveEventListener() {
            @Override public void onWaveModified(long waveId) {
                MapPresenter presenter = (MapPresenter) mapFragment.presenter;
                presenter.waveUseCase.fetchWave(waveId, new WaveFetchCallback2(presenter, waveId));
            }

            @Override public void onWaveNameChanged(long waveId, String title) {
                MapPresenter presenter = (MapPresenter) mapFragment.presenter;
                Long id = presenter.wave.getId();
                // The null check comes before the comparison because comparing a Long with a long
                // unboxes it, and a null id would throw.
                if (id != null && id == waveId) {
                    presenter.wave.setTitle(title);
                    presenter.view.mapPanel.setWave(presenter.wave);
                }
            }

            @Override public void onWaveCancelled(long waveId, ContactChat contact) {
            }

            @Override public void onWaveDeclined(long waveId, ContactChat contact) {
            }
        });

        chatMessageReceiver = new MessageReceiver(new MessageReceiver.MessageListener() {
            @Override public void onNewMessage(ChatMessage message) {
                MapPresenter presenter = (MapPresenter) mapFragment.presenter;
                if (presenter.wave != null) {
                    String chatId = message.getChatId();
                    // Only messages of the chat that belongs to the shown wave
                    if (Objects.equals(chatId, String.valueOf(presenter.wave.getChatId()))) {
                        WaveMapPanel panel = ((MapFragment) presenter.view).mapPanel;
                        // Only the chat indicators are refreshed, and only after the panel has
                        // been given a wave.
                        if (panel.wave != null) {
                            panel.updateChatIndicators();
                        }
                    }
                }
            }

            @Override public void onMessageSent(ChatMessage message) {
                // Not needed
            }
        });

        // -1 means no wave. A serialized Wave under "wave" takes precedence; the "wave_id" long
        // extra is read only when that extra is absent or is not a Wave.
        long waveId = -1;
        if (getIntent() != null) {
            Serializable object = getIntent().getSerializableExtra("wave");
            if (object instanceof Wave) {
                waveId = ((Wave) object).safeId();
            } else {
                waveId = getIntent().getLongExtra("wave_id", -1);
            }
        }

        // Only the id is passed on to the fragment as its "wave_id" argument, so the fragment
        // works with the id and not with the Wave object from the intent.
        if (waveId != -1) {
            Bundle bundle = new Bundle();
            bundle.putLong("wave_id", waveId);
            MapFragment fragment = new MapFragment();
            fragment.setArguments(bundle);
            mapFragment = fragment;
            replaceFragment(R.id.fl_container, fragment);
        } else {
            showLocationLoading();
        }
    }

    /**
     * Registration in onResume and unregistration here form a pair, so events reach the map only
     * while this activity is in the foreground.
     */
    @Override public void onPause() {
        super.onPause();
        waveChangeReceiver.unregister(this);
        chatMessageReceiver.unregister(this);
    }

    @Override public void onPostResume() {
        super.onPostResume();

        // Results are applied here, after the activity and its fragments have resumed, and not in
        // onActivityResult.
        if (pendingRequestCode != null) {
            int code = pendingRequestCode;
            Intent data = pendingResultData;
            // Both fields are cleared before the result is handled, so a later resume never
            // applies the same result a second time.
            pendingRequestCode = null;
            pendingResultData = null;

            switch (code) {
            // Result of CreateGroupNavigatorImpl: the returned group title is set on the current
            // wave, the update is tracked, and the wave is recreated with the returned users and
            // that title.
            case 0: {
                String title = data.getStringExtra("group_title");
                List<User> users = (List<User>) data.getSerializableExtra("users");
                MapPresenter presenter = (MapPresenter) mapFragment.presenter;
                presenter.wave.setTitle(title);
                Wave wave = presenter.wave;
                presenter.settings.track("GROUP_UPDATED");
                presenter.createWave(wave, users, wave.getTitle());
                break;
            }

            // Result of EditGroupMembersNavigatorImpl: an empty member list only shows an error. A
            // group wave is recreated with a null title, and a non-group wave hands the users to
            // the presenter's model to open group creation.
            case 1: {
                List<User> users = (List<User>) data.getSerializableExtra("users");
                MapPresenter presenter = (MapPresenter) mapFragment.presenter;
                if (!users.isEmpty()) {
                    if (presenter.wave.isWaveGroup()) {
                        presenter.createWave(presenter.wave, users, null);
                    } else {
                        ((LocationNavigator) presenter.model).showLocationUsers(users);
                    }
                } else {
                    presenter.view.showMessage(R.string.error_edit_members);
                }
                break;
            }
            }
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Start listening for wave events
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvovo.push.WAVE_MODIFIED");
        filter.addAction("com.obvovo.push.ACTION_WAVE_NAME_CHANGED");
        // Only the two wave actions added above are delivered to this receiver, so a new wave
        // event also needs its action added to this filter.
        waveChangeReceiver.register(this, filter);

        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.obvovo.muc.NEW_MESSAGE");
        chatMessageReceiver.register(this, messageFilter);

        checkGpsEnabled();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainNavigatorImpl in the task and closes the
     * activities above it, this one included.
     */
    @Override public void showLocationLoading() {
        Intent intent = new Intent(getApplicationContext(), MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override public void showLocationError() {
        // Posting to the main looper runs the back press on the UI thread whatever thread reports
        // the error; the isFinishing check skips it once the activity is already closing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (!isFinishing()) {
                    MapNavigatorImpl.this.onBackPressed();
                }
            }
        });
    }

    @Override public void showWaveLocation(Wave wave, GeoPoint previousPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("wave", wave);
        bundle.putSerializable("current_position", previousPosition);
        MeetingPointSearchView fragment = new MeetingPointSearchView();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, fragment);
        // Being on the back stack means a back press pops the meeting-point search and brings the
        // previous fragment back.
        fragmentTransaction.addToBackStack("back_stack_navigator");
        fragmentTransaction.commit();
    }

    /**
     * details must be a URI an app can view. Any failure to launch is logged, and a generic error
     * appears only when a map fragment exists.
     */
    @Override public void showAddress(String details) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(details));
            startActivity(intent);
        } catch (Exception e) {
            analytics.logError("MapNavigatorImpl", "Error opening " + details, e);
            if (mapFragment != null) {
                mapFragment.showMessage(R.string.error_generic);
            }
        }
    }

    @Override public void showWaveLocationShared(long chatId, String title, int count, long creatorId, Wave wave, boolean isWaveGroup) {
        Intent intent = new Intent(this, ChatNavigatorImpl.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_title", title);
        intent.putExtra("chat_count_people", count);
        intent.putExtra("user_id", creatorId);
        intent.putExtra("wave", wave);
        intent.putExtra("is_group", isWaveGroup);
        startActivity(intent);
    }

    @Override public void showWavePicker(Wave wave) {
        Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("wave", wave);
        startActivity(intent);
    }

    /**
     * Request code 0 makes the result reach case 0 in onPostResume.
     */
    @Override public void showLocationUsers(List<User> users) {
        Intent intent = new Intent(this, CreateGroupNavigatorImpl.class);
        intent.putExtra("users", (ArrayList<User>) users);
        startActivityForResult(intent, 0);
    }

    /**
     * The progress indicator is hidden at once if Maps starts, and later by the callback if the
     * helper is used instead. For latitude 48.85 and longitude 2.35 the URI becomes
     * google.navigation:q=48.85,2.35.
     */
    @Override public void showGeoPoint(GeoPoint geoPoint) {
        mapFragment.showProgress();
        ResultCallback callback = new ResultCallback() {
            @Override public void onFailure(Throwable error) {
                mapFragment.hideProgress();
                mapFragment.showMessage(R.string.error_mapbox_route);
            }

            @Override public void onSuccess(Object result) {
                mapFragment.hideProgress();
            }
        };

        // Google Maps navigation first, the navigation helper only when it is not installed
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + geoPoint.getLatitude() + ',' + geoPoint.getLongitude()));
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when Maps is missing, which is what triggers the fallback
        // below.
        intent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(intent);
            mapFragment.hideProgress();
        } catch (ActivityNotFoundException e) {
            ((LoggerFactory) navigationHelper.logger).logWarning("NavigationHelper", "Google Maps intent could not launch", e);
            navigationHelper.navigateWithMapbox(this, geoPoint, callback);
        }
    }

    /**
     * Request code 1 makes the result reach case 1 in onPostResume.
     */
    @Override public void showUsersNearby(List<User> users) {
        Intent intent = new Intent(this, EditGroupMembersNavigatorImpl.class);
        intent.putExtra("users", (ArrayList<User>) users);
        startActivityForResult(intent, 1);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are dropped, and a second result before the next resume overwrites the
        // first.
        if (resultCode == RESULT_OK) {
            pendingRequestCode = requestCode;
            pendingResultData = data;
        }
    }

    @Override public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // This local variable hides the mapFragment field, so the check uses whatever fragment the
        // manager holds under the "MapView" tag.
        Fragment mapFragment = (MapFragment) fm.findFragmentByTag("MapView");
        // Leaving a visible map goes to MainNavigatorImpl and finishes this activity, unless the
        // intent names "main_activity" as its parent. In that case, or when no map is shown, the
        // default back handling applies.
        if (mapFragment != null && mapFragment.isVisible()
                && (getIntent().getStringExtra("parent_activity") == null || !getIntent().getStringExtra("parent_activity").equals("main_activity"))) {
            Intent intent = new Intent(getApplicationContext(), MainNavigatorImpl.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
