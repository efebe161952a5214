/*
 * Hosts the contact list and a wave footer, and turns footer actions (invite a contact, accept a
 * wave, extend it or change its duration) into asynchronous service calls whose Bolts
 * continuations hide the footer progress and open the next screen. Services are fetched from the
 * shared ServiceLocator in onCreate. onResumeFragments either requests the app version first or
 * goes straight to refreshWaveState, and the version continuation also leads back to
 * refreshWaveState. refreshWaveState consumes the intent extras, may start a wave for a newly
 * joined user, and then checks permissions. The pendingWave flag is set before an invite and
 * cleared before a duration change, and it decides in sendWaveContinuation whether a follow-up
 * send request is made.
 */
package com.obvovo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;
import com.obvovo.adapter.ChangeDurationPicker;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.data.PersonInfo;
import com.obvovo.data.Wave;
import com.obvovo.service.ContactRepository;
import com.obvovo.service.DelayedWaveSender;
import com.obvovo.service.DurationService;
import com.obvovo.service.ExtendService;
import com.obvovo.service.InviteService;
import com.obvovo.service.ProfileService;
import com.obvovo.service.WaveSendRequests;
import com.obvovo.model.AppVersion;
import com.obvovo.model.ParticipantInfo;
import com.obvovo.model.PhoneRow;
import com.obvovo.model.WaveDetails;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.NotificationUtils;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.PlayServicesUtils;
import com.obvovo.utils.ProfileUtils;
import com.obvovo.utils.ToastUtils;
import com.obvovo.utils.Logger;
import com.obvovo.widget.LoadingDialog;

/**
 * Receives the footer's user actions through ContactsActionListener; group-wave callbacks of that
 * interface are not handled here and throw.
 */
public class ContactsActivity extends BaseWaveActivity implements WaveFooterFragment.ContactsActionListener {

    /**
     * Assigned only when onCreate runs without saved state, so after a recreation it stays null in
     * this class and setContactCount does nothing.
     */
    protected ContactListFragment contactListFragment;
    /**
     * Also replaced through setFooterFragment, which lets the footer register itself; every use
     * checks for null because it may not be set yet.
     */
    private WaveFooterFragment footerFragment;
    private InviteService waveRequests;
    private ExtendService groupWaveRequests;
    private DurationService durationRequests;
    private ProfileService versionRequests;
    private WaveSendRequests sendRequests;
    private DelayedWaveSender delayedSender;
    private ContactRepository acceptRequests;
    /**
     * True for a fresh invite and false for a duration change; read only by sendWaveContinuation
     * to decide on the follow-up send.
     */
    boolean pendingWave = false;
    /**
     * Set at the end of onCreate; refreshWaveState dismisses the loading dialog only when this is
     * true.
     */
    private boolean listLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        durationRequests = ServiceLocator.getInstance().getDurationService();
        groupWaveRequests = ServiceLocator.getInstance().getExtendService();
        acceptRequests = ServiceLocator.getInstance().getContactRepository();
        setContentView(R.layout.activity_contacts);
        ActionBarHelper.setup(this, ActionBarHelper.ActionBarStyle.AbInviteWaves);
        waveRequests = ServiceLocator.getInstance().getInviteService();
        setupActionBar();
        sendRequests = ServiceLocator.getInstance().getWaveSendRequests();
        delayedSender = ServiceLocator.getInstance().getDelayedWaveSender();
        // Fragments are added only on first creation; after a recreation the fragment manager
        // restores the ones it already holds.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The footer is told to show itself through this argument, which it reads from its
            // bundle.
            bundle.putBoolean("ShowFooter", true);
            footerFragment = WaveFooterFragment.newInstance(bundle);
            contactListFragment = ContactListFragment.newInstance(null);
            // Two separate transactions add the list and then the footer into the same container,
            // so the footer is added after the list.
            getSupportFragmentManager().beginTransaction().add(R.id.container_list_contact_activity, contactListFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.container_list_contact_activity, footerFragment).commit();
        }
        listLoaded = true;


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next refreshWaveState read the extras of the
        // newest launch, not those of the intent that first created the activity.
        setIntent(intent);

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The version request runs only when ProfileUtils asks for it, the device is online and
        // the server is not marked down; in every other case the wave state is refreshed
        // immediately.
        if (ProfileUtils.shouldCheckVersion() && NetworkUtils.isConnected(this) && !ObvoVo.serverDown) {
            // The pending flag is cleared before the request starts, so a second resume while it
            // is in flight does not reach this branch through that flag.
            ObvoVo.versionCheckPending = false;
            versionRequests = ServiceLocator.getInstance().getProfileService();
            // The result arrives in appVersionContinuation, which calls refreshWaveState on a
            // non-server failure or when handleAppVersion returns true.
            versionRequests.getAppVersion(appVersionContinuation);
        } else {

            refreshWaveState();
        }

    }

    /**
     * {@link Continuation} used when an individual wave is created or its duration is changed.
     */
    private Continuation<WaveDetails, Void> sendWaveContinuation = new Continuation<WaveDetails, Void>() {
        @Override
        public Void then(Task<WaveDetails> task) throws Exception {
            // On success the result can trigger up to two sends: a delayed one for a participant
            // with id "2" and an immediate one for a fresh invite.
            if (!task.isFaulted()) {
                WaveDetails details = task.getResult();
                boolean isTransit = false;
                // Scans the participants for the first one whose id is "2"; on a match it
                // schedules delayedSender.send 4000 ms later and the break stops the scan.
                for (ParticipantInfo fparticipantInfo : details.getParticipants()) {
                    if (fparticipantInfo.getId().equals("2")) {
                        isTransit = true;
                        // The Handler is created inside runOnUiThread, so it binds to the main
                        // thread's looper and the delayed send runs there.
                        ContactsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                         delayedSender.send(details.getId());
                                    }
                                }, 4000);
                            }
                        });
                        break;
                    }
                }
                // A follow-up send happens only for a fresh invite without the "2" participant,
                // and only when the wave state is null or "0". Example: pendingWave true and state
                // "1" sends nothing; pendingWave false, as after a duration change, never sends.
                if (pendingWave && !isTransit) {
                    if (details.getState() == null) {
                        sendRequests.send(details.getId());
                    }else{
                        if(details.getState().equals("0")) {
                            sendRequests.send(details.getId());
                        }
                    }
                }
                // The waves screen opens on every success, whether or not a send was issued; the
                // footer progress is not hidden on this path.
                WavesActivity.start(ContactsActivity.this);
            } else {
                // On failure the footer progress is hidden before the error is shown or logged.
                if (footerFragment != null) {
                    footerFragment.showProgress(false);
                }
                // A server-down failure shows the dialog; any other failure is only logged, with
                // no message to the user.
                if (ObvoVo.serverDown) {
                    showServerDownDialog(ContactsActivity.this);
                } else {
                    Logger.error("ContactsActivity", "Error while creating individual wave.", task.getError());
                }
            }
            return null;
        }
    };

    /**
     * {@link Continuation} used when a wave is accepted.
     */
    Continuation<Wave, Void> acceptWaveContinuation = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            // A failed accept shows either the server-down dialog or a toast after reporting the
            // error; the footer progress is hidden only on this failure path.
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(ContactsActivity.this);
                } else {
                    ErrorReporter.report("Error accepting Wave", "Wave error accept", task.getError(),
                            "ContactsActivity");
                    ToastUtils.show(ContactsActivity.this, getString(R.string.error_accepting_wave));
                }
                if (footerFragment != null) {
                    footerFragment.showProgress(false);
                }
            } else {
                Wave wave = task.getResult();
                Logger.debug("ContactsActivity", "Wave accepted successfully.");
                // A successful accept opens the map for the returned wave's id; the progress stays
                // visible while leaving.
                MapActivity.start(wave.getId(), ContactsActivity.this);
            }
            return null;
        }
    };

    /**
     * {@link Continuation} used to extend or modify the duration of a scheduled wave.
     */
    private Continuation<Wave, Void> extendWaveContinuation = new Continuation<Wave, Void>() {

        @Override
        public Void then(Task<Wave> task) throws Exception {
            // Failure shows either the server-down dialog or a toast plus an error report; success
            // opens the waves screen.
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(ContactsActivity.this);
                } else {
                    ToastUtils.show(ContactsActivity.this, getString(R.string.error_while_extending));
                    ErrorReporter.report("Error while changing wave", "Waveid is individual? ",
                            task.getError(), "ContactsActivity");
                }
            } else {
                Logger.debug("ContactsActivity", "Change duration of Wave  successfully executed");
                WavesActivity.start(ContactsActivity.this);

            }
            // Unlike the accept continuation, progress is hidden after both success and failure.
            if (footerFragment != null) {
                footerFragment.showProgress(false);
            }
            return null;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still allows the empty menu to be shown.
        return true;
    }

    @Override
    public void onCreateWaveGroupClicked() {
        startActivity(new Intent(this, CreateWaveGroupContactsActivity.class));
        Logger.debug("ContactsActivity", "onClickCreatewaveGroup");
    }

    @Override
    public void onInviteContact(PersonInfo phone, ChangeDurationPicker.DurationOption duration) {
        // When checkConnection reports no connection, nothing else is done and the footer keeps
        // its current state.
        if (NetworkUtils.checkConnection(this)) {
            if (footerFragment != null) {
                // The footer is reset before progress is shown; the continuation hides progress
                // only on failure.
                footerFragment.reset();
                footerFragment.showProgress(true);
            }
            // Inviting the contact with id "2" sends an analytics event and raises a counter
            // stored in "MyPrefs", then sends the new count as a OneSignal tag. Example: a stored
            // 3 becomes 4, is written with commit and sent as "4".
            if (phone.getId().equals("2")){
                AnalyticsProvider.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("kApplicationTrackingCategory")
                        .setAction("kApplicationTrackingInviteAction")
                        .setLabel("Wave with Team Wave")
                        .build());
                getBaseContext();
                SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                int tagValue = Integer.valueOf(prefs.getInt("Wave With Team Wave", 0));
                tagValue = tagValue + 1;
                prefs.edit().putInt("Wave With Team Wave", tagValue).commit();
                OneSignal.sendTag("Wave With Team Wave", Integer.toString(tagValue));
            }
            // Marks this as a fresh invite so sendWaveContinuation may issue the follow-up send.
            pendingWave = true;
            waveRequests.sendWave(phone.getId(), duration.getDuration(), sendWaveContinuation);
        }
    }

    @Override
    public void setFooterFragment(WaveFooterFragment footerFragment) {
        this.footerFragment = footerFragment;
    }

    @Override
    public void setContactCount(int count) {
        if (contactListFragment != null) {
            contactListFragment.setContactCount(count);
        }
    }

    @Override
    public void onPhoneRowClicked(PhoneRow phoneRow, View clickedView) {
        // The row's name, phone, email and lookup are passed as extras for the profile screen.
        final Intent intent = new Intent(this, InviteProfileActivity.class);
        intent.putExtra("com.obvovo.extra.NICKNAME", phoneRow.getName());
        intent.putExtra("com.obvovo.extra.PHONE", phoneRow.getPhone());
        intent.putExtra("com.obvovo.extra.EMAIL", phoneRow.getEmail());
        intent.putExtra("com.obvovo.extra.LOOKUP", phoneRow.getLookup());

        // from API level 14 on, a transition animation runs before the profile is opened.
        if (Build.VERSION.SDK_INT >= 14) {
            // The profile is started inside the callback given in the last call of this chain, so
            // it opens only when that callback runs.
            c.a.a.a_2.a(this, clickedView)
                    .a(R.color.wave_blue_dark)
                    .a(new c.a.a.a_2.b_2() {
                        @Override
                        public void a() {
                            startActivity(intent);
                        }
                    });
        } else {
            // for any previous version of Android we start intent normally.
            startActivity(intent);
        }
    }

    @Override
    public void onAcceptWave(Wave waveId) {
        if (NetworkUtils.checkConnection(this)) {
            if (footerFragment != null) {
                footerFragment.showProgress(true);
            }
            // The parameter is a Wave despite its name; only its id is sent, and the result goes
            // to acceptWaveContinuation.
            acceptRequests.acceptWave(waveId.getId(),acceptWaveContinuation);
        }
    }

    @Override
    public void onExtendWave(Wave wave, ChangeDurationPicker.DurationOption duration) {
        if (NetworkUtils.checkConnection(this)) {
            if (footerFragment != null) {
                footerFragment.showProgress(true);
            }
            // Extension results go to extendWaveContinuation, which hides the footer progress on
            // both outcomes.
            durationRequests.extendWave(wave.getId(), duration.getDuration(), extendWaveContinuation);
        }
    }

    @Override
    public void onChangeWaveDuration(Wave wave, ChangeDurationPicker.DurationOption duration) {
        if (NetworkUtils.checkConnection(this)) {
            if (footerFragment != null) {
                footerFragment.showProgress(true);
            }
            // Cleared so that sendWaveContinuation does not issue a follow-up send for a wave that
            // is only changing duration.
            pendingWave = false;
            // An individual wave is re-sent to the other user with the new duration, while a group
            // wave has its duration changed by id; both share sendWaveContinuation and so both end
            // on the waves screen.
            if(wave.isIndividual()){
            waveRequests.sendWave(wave.getOtherUser().getId(), duration.getDuration(), sendWaveContinuation);
            }else{
                groupWaveRequests.changeDuration(wave.getId(), duration.getDuration(), sendWaveContinuation);

            }
        }
    }

    /**
     * The listener interface requires these three methods; calling any of them on this activity
     * throws.
     */
    @Override
    public void onGroupWaveUnsupported(Wave wave) {
        throw new UnsupportedOperationException("ContactsActivity doesn't call Group Wave functions.");
    }

    @Override
    public void onGroupWaveUnsupportedC(Wave wave) {
        throw new UnsupportedOperationException("ContactsActivity doesn't call Group Wave functions.");
    }

    @Override
    public void onGroupWaveUnsupportedD(Wave wave) {
        throw new UnsupportedOperationException("ContactsActivity doesn't call Group Wave functions.");
    }

    /**
     * Handles the intent extras (push id, wave with a newly joined user) and then
     * checks the permissions before continuing.
     */
    private void refreshWaveState() {
        // Extras are read from the current intent, which onNewIntent keeps up to date.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Cancels the notification whose id came with the launch intent.
            if (extras.containsKey("com.obvovo.extra.PUSH_ID")) {
                int pushId = extras.getInt("com.obvovo.extra.PUSH_ID");
                ServiceLocator.getInstance().getPushNotifications().cancel(pushId);
            }
            if (extras.containsKey("com.obvovo.extra.OPEN_A_WAVE_NEW_USER")) {
                if (extras.getBoolean("com.obvovo.extra.OPEN_A_WAVE_NEW_USER")) {
                    // The flag is removed from the intent before the wave is sent, so a later
                    // refreshWaveState on the same intent does not start a second wave.
                    getIntent().removeExtra("com.obvovo.extra.OPEN_A_WAVE_NEW_USER");
                    String userId = extras.getString("com.obvovo.extra.USER_ID");
                    if (userId != null) {
                        if (footerFragment != null) {
                            footerFragment.reset();
                            footerFragment.showProgress(true);
                        }
                        pendingWave = true;
                        // Follows the same path as an invite: footer reset, pendingWave set, and
                        // the result handled by sendWaveContinuation; 900000 is passed as the
                        // duration.
                        waveRequests.sendWave(userId, 900000, sendWaveContinuation);
                    }
                }
            }
        }


        // Without the required permissions the permissions screen is launched with 4, and the
        // remaining setup here is skipped.
        if (!PermissionUtils.hasRequiredPermissions(this)) {
            PermissionsActivity.launch(this, 4);
        } else {
            // When the server is marked down, the account is reloaded before the services checks
            // and notification setup.
            if (ObvoVo.serverDown) {
                reloadAccount(this);
            }
            PlayServicesUtils.check(this, "ContactsActivity");
            NotificationUtils.init(this);
            if (listLoaded) {
                LoadingDialog.dismiss();
            }
        }
    }
    /**
     * {@link Continuation} used in onResumeFragments to check the application version.
     * If there's no update then the application continues as normal.
     */
    private Continuation<AppVersion, Void> appVersionContinuation = new Continuation<AppVersion, Void>() {
        @Override
        public Void then(Task<AppVersion> task) throws Exception {
            // A server-down failure shows the dialog and does not refresh the wave state; any
            // other failure is reported and the refresh goes ahead.
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(ContactsActivity.this);
                } else {
                    ErrorReporter.report("Error obtaining app version", "App Version task",
                            task.getError(), "ContactsActivity");
                    refreshWaveState();
                }
            } else {
                final AppVersion appVersion = task.getResult();
                // The version is handled on the UI thread, and the wave state is refreshed only
                // when handleAppVersion returns true.
                ContactsActivity.this.runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        if (ProfileUtils.handleAppVersion(ContactsActivity.this, appVersion)) {
                            refreshWaveState();
                        }
                    }
                }));
            }
            return null;
        }
    };
}
