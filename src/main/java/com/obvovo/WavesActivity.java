/*
 * Hosts the wave list fragment and carries out the actions that it and the contact list raise:
 * accept, join, expire, extend, change duration, delete, and open a wave's info or map screen.
 * Each network action checks connectivity, puts the fragment into its loading state and passes a
 * Bolts continuation to a service taken from ServiceLocator. The continuation shows the
 * server-down dialog or reports the error, clears the loading state, and then reloads the list,
 * opens the map or leaves edit mode. On resume, a logged-in, online user whose server is not
 * marked down first gets an app version check, and loadWaves runs from its callback; otherwise
 * loadWaves runs at once. The fragment field may be null, so every use of it is guarded.
 */
package com.obvovo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;
import com.obvovo.adapter.ChangeDurationPicker;
import com.obvovo.adapter.TeamInvite;
import com.obvovo.entity.Contact;
import com.obvovo.entity.Wave;
import com.obvovo.service.ContactRepository;
import com.obvovo.service.DelayedWaveSender;
import com.obvovo.service.DeleteService;
import com.obvovo.service.DurationService;
import com.obvovo.service.ExpireService;
import com.obvovo.service.ExtendService;
import com.obvovo.service.InviteService;
import com.obvovo.service.JoinService;
import com.obvovo.service.ProfileService;
import com.obvovo.map.MapChangeTimeHelper;
import com.obvovo.model.AppVersion;
import com.obvovo.model.ParticipantInfo;
import com.obvovo.model.WaveDetails;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.AppDialog;
import com.obvovo.utils.DialogBuilder;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.NotificationUtils;
import com.obvovo.utils.ParseErrors;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.PlayServicesUtils;
import com.obvovo.utils.ProfileUtils;
import com.obvovo.utils.PushRegistrar;
import com.obvovo.utils.ToastUtils;
import com.obvovo.widget.LoadingDialog;
import com.obvovo.di.ServiceLocator;

public class WavesActivity extends BaseWaveActivity implements ContactListFragment.WaveActionListener,WaveListFragment.WaveListFragmentListener {
    /**
     * Service that accepts a wave; it is used only by onAcceptWave and reports to acceptCallback.
     */
    private ContactRepository acceptService;


    private DurationService durationService;
    private InviteService inviteService;
    private ExtendService extendService;
    private JoinService joinService;
    private ExpireService expireService;
    private DeleteService deleteService;
    private ProfileService versionService;
    /**
     * Set by loadWaves from a one-shot intent extra; while true, an empty list sends the user to
     * ContactsActivity.
     */
    private boolean showContactsIfEmpty = false;
    private DelayedWaveSender waveNotifier;
    /**
     * Set at the end of onCreate; loadWaves refreshes LoadingDialog only when it is set.
     */
    private boolean initialized = false;

    /**
     * Created here only on a fresh start and otherwise supplied through setListFragment, so every
     * action and callback checks it for null.
     */
    private WaveListFragment waveListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waves);
        ActionBarHelper.setStyle(this, ActionBarHelper.ActionBarStyle.AbContactsNew);
        setupActionBar();
        inviteService = ServiceLocator.getInstance().getInviteService();
        extendService = ServiceLocator.getInstance().getExtendService();
        joinService = ServiceLocator.getInstance().getJoinService();
        acceptService = ServiceLocator.getInstance().getAcceptService();
        durationService = ServiceLocator.getInstance().getDurationService();
        expireService = ServiceLocator.getInstance().getExpireService();
        deleteService = ServiceLocator.getInstance().getDeleteService();
        waveNotifier = ServiceLocator.getInstance().getDelayedWaveSender();

        // The fragment is added only without saved state, so the copy the fragment manager
        // restores is not joined by a second one.
        if (savedInstanceState == null) {
            waveListFragment = WaveListFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(R.id.container, waveListFragment).commit();
        }
        initialized = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared versionChecked flag is reset before each fetch. In this branch loadWaves is
        // not called here but from versionCallback.
        if (ProfileUtils.isLoggedIn() && NetworkUtils.isConnected(this) && !ObvoVo.serverDown) {
            ObvoVo.versionChecked = false;
            versionService = ServiceLocator.getInstance().getProfileService();
            versionService.getAppVersion(versionCallback);
        } else {
            loadWaves();
        }
    }

    @Override
    public void onAcceptWave(Wave wave) {
        // Every action here is gated the same way: offline, nothing is sent and the loading state
        // stays as it was.
        if (NetworkUtils.checkConnection(this)) {
            Logger.debug("WavesActivity", "onClickAcceptWave '" + wave.getId() + "'");
            if (waveListFragment != null) {
                waveListFragment.setLoading(true);
            }
            acceptService.acceptWave(wave.getId(), acceptCallback);
        }
    }

    @Override
    public void onOpenWaveInfo(Wave wave) {
        Intent intent = new Intent(this, WaveInfoActivity.class);
        // WaveInfoActivity reads this same extra key in onResume to choose the wave to load.
        intent.putExtra("com.obvovo.extra.WAVE_ID", wave.getId());
        startActivity(intent);
    }

    @Override
    public void onExpireWave(Wave wave) {
        if (NetworkUtils.checkConnection(this)) {
            if (waveListFragment != null) {
                waveListFragment.setLoading(true);
            }
            expireService.expireWave(wave.getId(), expireCallback);
        }
    }

    @Override
    public void onJoinWave(Wave wave) {
        if (NetworkUtils.checkConnection(this)) {
            if (waveListFragment != null) {
                waveListFragment.setLoading(true);
            }
            joinService.joinWave(wave.getId(), joinCallback);
        }
    }

    @Override
    public void onTeamInvite(TeamInvite.InviteEvent ev) {
        // Team invite events, successful accepts and successful joins all end up opening
        // MapActivity for the wave id.
        subscribeNewsletter(ev.wave.getId());
    }

    private void subscribeNewsletter(String wave) {
        MapActivity.start(wave, this);
    }

    private Continuation<Wave, Void> acceptCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            // The loading state is cleared on failure and on success. On success the map for the
            // accepted wave is also opened.
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    ErrorReporter.report("Error accepting Wave", "error accepting the wave", task.getError(), "WavesActivity");
                    ToastUtils.show(WavesActivity.this, getString(R.string.error_accepting_wave));
                }
                if (waveListFragment != null) {
                    waveListFragment.setLoading(false);
                }
            } else {
                Wave wave = task.getResult();
                Logger.debug("WavesActivity", "Wave accepted successfully.");
                // The map change time for the accepted wave is updated before the map screen
                // opens.
                MapChangeTimeHelper.update(getApplicationContext(), wave.getId());
                if (waveListFragment != null) {
                    waveListFragment.setLoading(false);
                }
                subscribeNewsletter(wave.getId());
            }
            return null;
        }
    };

    @Override
    public void setListFragment(WaveListFragment listFragment) {
        // Replaces whatever fragment reference onCreate created; from then on the callbacks drive
        // this one.
        waveListFragment = listFragment;
    }

    @Override
    public void onExtendWave(Wave wave, ChangeDurationPicker.DurationOption duration) {
        if (NetworkUtils.checkConnection(this)) {
            if (waveListFragment != null) {
                waveListFragment.setLoading(true);
            }
                
            // Waves that need a reinvite are sent as a new invite to the recipient with the chosen
            // duration. Others are extended in place. Both paths finish in extendCallback.
            if (wave.needsReinvite()) {
                // "2" is the Team Wave user
                if (wave.getRecipient().getId().equals("2")){
                    AnalyticsTracker.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("kApplicationTrackingCategory")
                        .setAction("kApplicationTrackingInviteAction")
                        .setLabel("Wave with Team Wave")
                        .build());
                    
                    Context mContext = getBaseContext();
                    SharedPreferences settings = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    // Counts the waves started with this recipient. The stored count is
                    // incremented and saved with commit, and the new value goes out as a push tag;
                    // the third such wave sends "3".
                    Integer integerValue = settings.getInt("Wave With Team Wave", 0) + 1;
                    settings.edit().putInt("Wave With Team Wave", integerValue).commit();


                    OneSignal.sendTag("Wave With Team Wave", integerValue.toString());


                }
                // Only the invite branch uses the recipient id; the extend branch below uses the
                // wave id.
                inviteService.invite(wave.getRecipient().getId(), duration.getValue(), extendCallback);
            } else {
                extendService.extendWave(wave.getId(), duration.getValue(), extendCallback);
            }
            
            
        }
    }

    @Override
    public void confirmRemoveWave(final Wave wave) {
        String title;
        String body;
        // Expired waves get the plain removal text and live ones the remove-and-expire text. Group
        // waves get the group title in both cases, so two titles and four bodies cover the
        // combinations.
        if (wave.isExpired()) {
            if (wave.isGroup()) {
                title = getString(R.string.dialog_wave_remove_group_title);
                body = getString(R.string.dialog_wave_remove_group_body);
            } else {
                title = getString(R.string.dialog_wave_remove_title);
                body = getString(R.string.dialog_wave_remove_body);
            }
        } else {
            if (wave.isGroup()) {
                title = getString(R.string.dialog_wave_remove_group_title);
                body = getString(R.string.dialog_wave_remove_expire_group_body);
            } else {
                title = getString(R.string.dialog_wave_remove_title);
                body = getString(R.string.dialog_wave_remove_expire_body);
            }
        }
        DialogBuilder builder = new DialogBuilder(this, false, false);
        builder.prepare().setTitle(title).setMessage(body);
        final AppDialog dialog = builder.build();

        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed on both branches. The delete starts only when online,
                // with loading set first so that deleteCallback can clear it.
                if (NetworkUtils.checkConnection(WavesActivity.this)) {
                    dialog.dismiss();
                    if (waveListFragment != null) {
                        waveListFragment.setLoading(true);
                    }
                    deleteService.deleteWave(wave.getId(), deleteCallback);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * When the server is down, only the dialog is shown and nothing loads. Any other failure is
     * reported and the list still loads. On success loadWaves runs on the UI thread only when
     * checkAppVersion accepts the returned version.
     */
    private Continuation<AppVersion, Void> versionCallback = new Continuation<AppVersion, Void>() {
        @Override
        public Void then(Task<AppVersion> task) throws Exception {
            final AppVersion appVersion;
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    ErrorReporter.report("Error obtaining app version", "App Version task", task.getError(), "WavesActivity");
                    loadWaves();
                }
                appVersion = null;
            } else {
                appVersion = task.getResult();
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ProfileUtils.checkAppVersion(WavesActivity.this, appVersion)) {
                            loadWaves();
                        }
                    }
                }));
            }
            return null;
        }
    };


    /**
     * Failure and success both clear loading and reload the list, so the rows refresh even after a
     * failed expire.
     */
    Continuation<Wave, Void> expireCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    ErrorReporter.report("Error expiring Wave", "Wave is error expired", task.getError(), "WavesActivity");
                    ToastUtils.show(WavesActivity.this, getString(R.string.error_while_expiring));
                }
            } else {
                Wave wave = task.getResult();
                Logger.info("WavesActivity", "Expired wave '" + wave.getId() + "' success");
            }
            if (waveListFragment != null) {
                waveListFragment.setLoading(false);
                waveListFragment.reload();
            }
            return null;
        }
    };

    /**
     * Loading is cleared whatever the outcome. The map opens only when a wave came back.
     */
    Continuation<Wave, Void> joinCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    ToastUtils.show(WavesActivity.this, getString(R.string.error_while_joining));
                    ErrorReporter.report("Error while joining wave", "error joining wave", task.getError(), "WavesActivity");
                }
            }
            if (waveListFragment != null) {
                Wave wave = task.getResult();
                waveListFragment.setLoading(false);
                if (wave != null) {
                    subscribeNewsletter(wave.getId());
                }
            }
            return null;
        }
    };

    /**
     * After the error handling, any returned details are scanned for the participant with id "2".
     * When it is found, waveNotifier.send runs for the wave four seconds later. The Handler is
     * created inside runOnUiThread, so the delayed send is posted to the main thread's looper. The
     * list then leaves loading and reloads.
     */
    private Continuation<WaveDetails, Void> extendCallback = new Continuation<WaveDetails, Void>() {
        @Override
        public Void then(Task<WaveDetails> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    Logger.error("WavesActivity", "Error while recreating wave", task.getError());
                    ToastUtils.show(WavesActivity.this, getString(R.string.error_while_extending));
                    ErrorReporter.report("Error recreating wave", "error recreating wave", task.getError(), "WavesActivity");
                }
            }
            final WaveDetails wave = task.getResult();
            if (wave != null) {
                // Team Wave ("2") takes part: notify it after a delay
                for (ParticipantInfo info : wave.getParticipants()) {
                    if (info.getId().equals("2")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        waveNotifier.send(wave.getId());
                                    }
                                }, 4000);
                            }
                        });
                        // Stopping at the first match schedules at most one send per callback.
                        break;
                    }
                }
            }

            if (waveListFragment != null) {
                waveListFragment.setLoading(false);
                waveListFragment.reload();
            }
            return null;
        }
    };


    /**
     * A success leaves edit mode. A failure whose parsed code is -1009 gets neither a toast nor a
     * report, while other failures get both. Loading is cleared in every case, but the list is not
     * reloaded here.
     */
    Continuation<Void, Void> deleteCallback = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    ParseErrors errors = ParseErrors.from(task.getError());
                    if (errors.getCode() != -1009) {
                        ToastUtils.show(WavesActivity.this, getString(R.string.error_while_deleting));
                        ErrorReporter.report("Error while deleting wave", "Wave deleted", task.getError(), "WavesActivity");
                    }
                }
            } else {
                if (waveListFragment != null) {
                    waveListFragment.setEditMode(false);
                }
            }
            if (waveListFragment != null) {
                waveListFragment.setLoading(false);
            }
            return null;
        }
    };

    @Override
    public void onChangeDuration(final Wave wave, ChangeDurationPicker.DurationOption duration) {
        if (NetworkUtils.checkConnection(this)) {
            if (waveListFragment != null) {
                waveListFragment.setLoading(true);
            }
            // Finishes in durationCallback, which clears loading and reloads the list just as
            // extendCallback does.
            durationService.changeDuration(wave.getId(), duration.getValue(), durationCallback);
        }
    }

    @Override
    public void onListLoaded(int count) {
        Logger.debug("WavesActivity", "Notify list loaded: " + count);
        // Redirects only for an empty list while showContactsIfEmpty holds. CLEAR_TOP closes the
        // activities above an existing ContactsActivity in the task instead of stacking a new one
        // on top.
        if(count == 0 && showContactsIfEmpty){
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Reports the failure or logs the success, then schedules the same delayed notification as
     * extendCallback. Here the scan runs over the Contact participants of the returned Wave.
     */
    Continuation<Wave, Void> durationCallback = new Continuation<Wave, Void>() {
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WavesActivity.this);
                } else {
                    ToastUtils.show(WavesActivity.this, getString(R.string.error_while_extending));
                    ErrorReporter.report("Error while changing wave", "Error is  ", task.getError(), "WavesActivity");
                }
            } else {
                Wave wave = task.getResult();
                Logger.debug("WavesActivity", "Change duration of Wave '" + wave.getId() + "' successfully executed");
            }
            final Wave wave = task.getResult();
            if (wave != null) {
                // Team Wave ("2") takes part: notify it after a delay
                for (Contact contact : wave.getParticipants()) {
                    if (contact.getId().equals("2")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        waveNotifier.send(wave.getId());
                                    }
                                }, 4000);
                            }
                        });
                        break;
                    }
                }
            }

            if (waveListFragment != null) {
                waveListFragment.setLoading(false);
                waveListFragment.reload();
            }
            return null;
        }
    };


    /**
     * Launches without extras, so the next loadWaves sets showContactsIfEmpty to false.
     */
    public static void start(Context pContext) {
        Intent intent = new Intent(pContext, WavesActivity.class);
        pContext.startActivity(intent);
    }

    /**
     * Reads the empty-list flag, then removes it from the intent and from the extras copy so a
     * later resume does not redirect again. For example, a flag that is true on the first resume
     * reads as false on the next, since the key is gone.
     */
    private void loadWaves() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showContactsIfEmpty = extras.getBoolean("com.obvovo.value.IF_EMPTY_GO_TO_CONTACTS", false);
            Logger.debug("WavesActivity", "If empty go to contacts:" + showContactsIfEmpty);
            getIntent().removeExtra("com.obvovo.value.IF_EMPTY_GO_TO_CONTACTS");
            extras.remove("com.obvovo.value.IF_EMPTY_GO_TO_CONTACTS");
        } else {
            showContactsIfEmpty = false;
        }
        // Without permissions, PermissionsActivity is launched and none of the setup below runs on
        // this call.
        if (!PermissionUtils.hasPermissions(this)) {
            PermissionsActivity.launch(this, 3);
        } else {
            // With the server marked down, the account is reloaded before the Play Services check,
            // notification setup and push registration.
            if (ObvoVo.serverDown) {
                reloadAccount(this);
            }
            PlayServicesUtils.check(this, "WavesActivity");
            NotificationUtils.setup(this);
            PushRegistrar.register(this);
            if(initialized) {
                LoadingDialog.refresh();
            }
        }
    }
}
