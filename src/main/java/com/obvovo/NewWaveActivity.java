/*
 * Screen for starting an individual wave with a contact or acting on an existing one, hosting a
 * WaveFooterFragment that reports user actions back through the ContactsActionListener methods.
 * Each action checks connectivity, shows the fragment's progress, and hands the wave id and chosen
 * duration to a service obtained from ServiceLocator, with a Bolts continuation deciding what
 * follows. Invites and duration changes share createWaveCallback, and the isCreatingWave flag set
 * just before each call tells it which path produced the result. While the activity is started,
 * local broadcasts about modified or invited waves make the fragment refresh its list.
 */
package com.obvovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.entity.PersonInfo;
import com.obvovo.entity.Wave;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.model.ParticipantInfo;
import com.obvovo.model.PhoneRow;
import com.obvovo.model.WaveDetails;
import com.obvovo.service.ContactRepository;
import com.obvovo.service.DelayedWaveSender;
import com.obvovo.service.DurationService;
import com.obvovo.service.ExtendService;
import com.obvovo.service.InviteService;
import com.obvovo.service.WaveSendRequests;
import com.obvovo.ui.ChangeDurationPicker;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.ToastUtils;

public class NewWaveActivity extends BaseWaveActivity implements WaveFooterFragment.ContactsActionListener {
    private static final String logTag = NewWaveActivity.class.getSimpleName();

    /**
     * Set in onCreate on a fresh start, or later through setFooterFragment; it can be null when
     * onCreate skips creating the fragment, which is why every use is null-checked.
     */
    private WaveFooterFragment contactFragment;


    private InviteService individualWaveCreator;
    private ExtendService waveEditor;
    private DurationService waveExtender;
    private ContactRepository waveAcceptor;
    private WaveSendRequests waveNotifier;
    private DelayedWaveSender waveReminder;

    /**
     * Both actions lead to the same fragment refresh and any other action is ignored; the receiver
     * is registered only between onStart and onStop.
     */
    BroadcastReceiver waveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.obvovo.action.WAVE_MODIFIED":
                    onWaveModified(context, intent);
                    break;
                case "com.obvovo.action.WAVE_INVITED":
                    onWaveInvited(context, intent);
                    break;
            }
        }
    };

    /**
     * True only when the pending createWaveCallback result comes from onInviteContact;
     * onChangeWaveDuration clears it so that the callback skips waveNotifier for extends and
     * re-invites.
     */
    boolean isCreatingWave = false;
    /**
     * Shared result handler for invite and extend calls. On success it finishes the activity after
     * optionally scheduling follow-up sends; on failure it hides progress and either relaunches
     * this screen when the session has expired or logs the error.
     */
    private Continuation<WaveDetails, Void> createWaveCallback = new Continuation<WaveDetails, Void>() {
        @Override
        public Void then(Task<WaveDetails> task) throws Exception {
            if (!task.isFaulted()) {
                final WaveDetails detail = task.getResult();
                boolean isUserJoin = false;
                // Only the first participant whose state is "2" matters; the loop breaks after
                // scheduling one reminder.
                for (final ParticipantInfo participant : detail.getParticipants()) {
                    if (participant.getState().equals("2")) {
                        isUserJoin = true;
                        // The Handler is created inside runOnUiThread so it binds to the main
                        // looper whatever thread runs the continuation; waveReminder.send then
                        // runs 4000 ms later, after finish() has already been called below.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        waveReminder.send(detail.getId());
                                    }
                                }, 4000);
                            }
                        });
                        break;
                    }
                }

                // waveNotifier fires only for a fresh invite with no participant in state "2" and
                // a status that is null or "0". Example: onInviteContact sets isCreatingWave, the
                // result has no such participant and status "0", so send runs; the same result
                // reached through onChangeWaveDuration sends nothing.
                if (isCreatingWave) {
                    if (!isUserJoin) {
                        if (detail.getStatus() == null) {
                            waveNotifier.send(detail.getId());
                        } else if (detail.getStatus().equals("0")) {
                            waveNotifier.send(detail.getId());
                        }
                    }
                }

                finish();
            } else {
                if (contactFragment != null) {
                    contactFragment.showProgress(false);
                }
                // An expired session restarts this screen instead of logging the failure.
                if (ObvoVo.sessionExpired) {
                    launch(NewWaveActivity.this);
                } else {
                    // failed to create wave
                    Logger.error(logTag, "Error while creating individual wave.", task.getError());
                }
            }
            return null;
        }
    };


    /**
     * On success opens MapActivity for the accepted wave and leaves this activity running; on
     * failure it reports and shows a toast, unless the session expired, and hides progress in both
     * failure branches.
     */
    Continuation<Wave, Void> acceptWaveCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.sessionExpired) {
                    launch(NewWaveActivity.this);
                } else {
                    ErrorReporter.report("Error accepting Wave", "Wave error accept", task.getError(), logTag);
                    ToastUtils.show(NewWaveActivity.this, getString(R.string.error_accepting_wave));
                }
                if (contactFragment != null) {
                    contactFragment.showProgress(false);
                }
            } else {
                Wave wave = task.getResult();
                Logger.debug(logTag, "Wave accepted successfully.");
                MapActivity.start2(wave.getId(), NewWaveActivity.this);
            }
            return null;
        }
    };

    /**
     * Result of onExtendWave: finishes on success, otherwise shows an error toast and report, or
     * relaunches on an expired session, and hides progress.
     */
    private Continuation<Wave, Void> changeDurationCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.sessionExpired) {
                    launch(NewWaveActivity.this);
                } else {
                    ToastUtils.show(NewWaveActivity.this, getString(R.string.error_while_extending));
                    ErrorReporter.report("Error while changing wave", "Waveid is " + " individual? ", task.getError(), logTag);
                }
                if (contactFragment != null) {
                    contactFragment.showProgress(false);
                }
            } else {
                Logger.debug(logTag, "Change duration of Wave " + " successfully executed");
                finish();
            }
            return null;
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister in onStop so the receiver is only live while the activity is
        // visible.
        IntentFilter intentFilter = new IntentFilter("com.obvovo.action.WAVE_MODIFIED");
        intentFilter.addAction("com.obvovo.action.WAVE_INVITED");
        LocalBroadcastManager.getInstance(this).registerReceiver(waveBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Missing permissions hand control to PermissionsActivity with code 5, which finishes this
        // activity; once permissions are granted, PermissionsActivity relaunches NewWaveActivity
        // for that code.
        if (!PermissionUtils.hasPermissions(this)) {
            PermissionsActivity.launch(this, 5);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(waveBroadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wave);


        ActionBarHelper.setupWithTitle(this, R.string.title_activity_new_wave);


        // Adding the fragment only on a fresh start avoids a duplicate, because the
        // FragmentManager restores the earlier one on recreation.
        if (savedInstanceState == null) {
            Bundle b = new Bundle();
            b.putBoolean("ShowFooter", false);
            contactFragment = WaveFooterFragment.newInstance(b);
            getSupportFragmentManager().beginTransaction().add(R.id.container_list_contact_activity, contactFragment).commit();
        }

        individualWaveCreator = ServiceLocator.getInstance().getInviteService();
        waveEditor = ServiceLocator.getInstance().getExtendService();
        waveExtender = ServiceLocator.getInstance().getDurationService();
        waveAcceptor = ServiceLocator.getInstance().getContactRepository();
        waveNotifier = ServiceLocator.getInstance().getWaveSendRequests();
        waveReminder = ServiceLocator.getInstance().getDelayedWaveSender();

    }

    /**
     * Modified and invited broadcasts get the same handling.
     */
    protected void onWaveModified(Context context, Intent intent) {
        onWaveInvited(context, intent);
    }

    protected void onWaveInvited(Context context, Intent intent) {
        Logger.debug(logTag, "Received wave invite action. Refreshing..");
        if (contactFragment != null) {
            contactFragment.refresh();
        }
    }

    @Override
    public void onCreateWaveGroupClicked() {
        startActivity(new Intent(this, CreateWaveGroupContactsActivity.class));
        Logger.debug(logTag, "onClickCreatewaveGroup");
    }

    @Override
    public void onPhoneRowClicked(PhoneRow phoneRow, View view) {
    }

    @Override
    public void onInviteContact(PersonInfo person, ChangeDurationPicker.DurationOption durationOption) {
        // With no connection the action does nothing and no progress is shown.
        if (NetworkUtils.isConnected(this)) {
            if (this.contactFragment != null) {
                this.contactFragment.onInviteStarted();
                this.contactFragment.showProgress(true);
            }
            // Must be set before invite is called, since createWaveCallback reads it when the
            // result arrives.
            isCreatingWave = true;
            individualWaveCreator.invite(person.getId(), durationOption.getValue(), createWaveCallback);
        }
    }

    @Override
    public void onAcceptWave(Wave wave) {
        if (NetworkUtils.isConnected(this)) {
            if (contactFragment != null) {
                contactFragment.showProgress(true);
            }
            // isCreatingWave is left alone here because acceptWaveCallback does not read it.
            waveAcceptor.acceptWave(wave.getId(), acceptWaveCallback);
        }
    }

    @Override
    public void onExtendWave(Wave wave, ChangeDurationPicker.DurationOption durationOption) {
        if (NetworkUtils.isConnected(this)) {
            if (contactFragment != null) {
                contactFragment.showProgress(true);
            }
            waveExtender.changeDuration(wave.getId(), durationOption.getValue(), changeDurationCallback);
        }
    }

    @Override
    public void onChangeWaveDuration(Wave wave, ChangeDurationPicker.DurationOption durationOption) {
        if (NetworkUtils.isConnected(this)) {
            if (contactFragment != null) {
                contactFragment.showProgress(true);
            }
            isCreatingWave = false;
            // A wave that has not expired is extended in place; an expired one is replaced by a
            // fresh invite to the wave's contact. Both report to createWaveCallback with
            // isCreatingWave false, so neither triggers waveNotifier.
            if (!wave.isExpired()) {
                waveEditor.extend(wave.getId(), durationOption.getValue(), createWaveCallback);
            } else {
                individualWaveCreator.invite(wave.getContact().getId(), durationOption.getValue(), createWaveCallback);
            }
        }
    }

    @Override
    public void onGroupWaveUnsupportedC(Wave wave) {
        // Group wave callbacks are not handled on this screen and fail with an exception if
        // invoked.
        throw new UnsupportedOperationException(logTag + " doesn't call Group Wave functions.");
    }

    @Override
    public void onGroupWaveUnsupported(Wave wave) {
        throw new UnsupportedOperationException(logTag + " doesn't call Group Wave functions.");
    }

    /**
     * The only path that sets contactFragment when onCreate skips creating the fragment.
     */
    @Override
    public void setFooterFragment(WaveFooterFragment footer) {
        this.contactFragment = footer;
    }

    @Override
    public void setContactCount(int contactCount) {
    }

    @Override
    public void onGroupWaveUnsupportedD(Wave wave) {
        throw new UnsupportedOperationException(logTag + " doesn't call Group Wave functions.");
    }

    /**
     * Used by the failure callbacks to restart this screen and by PermissionsActivity for code 5.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, NewWaveActivity.class));
    }

}
