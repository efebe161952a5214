/*
 * Fragment that hosts the change-time panel on the map and sends accept, expire and extend
 * requests for the wave last given to one of its show methods. The hosting activity must implement
 * ChangeTimeListener; it receives the fragment on attach and is told on cancel, confirm and a
 * finished expire. Services come from ServiceLocator in onCreateView, and each request is sent
 * only when the network is up, with its result handled in a Bolts continuation. A successful
 * extend reuses the accept handling.
 */
package com.obvovo.map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.BaseActivity;
import com.obvovo.R;
import com.obvovo.ObvoVo;
import com.obvovo.picker.ChangeDurationPicker;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.model.Contact;
import com.obvovo.model.Wave;
import com.obvovo.domain.ContactRepository;
import com.obvovo.domain.DelayedWaveSender;
import com.obvovo.domain.DurationService;
import com.obvovo.domain.ExpireService;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.ToastUtils;
import com.obvovo.widget.ChangeTimeExpandablePanel;
import com.obvovo.widget.LoadingDialog;

public class MapChangeTimeFragment extends Fragment implements ChangeTimeExpandablePanel.PanelListener {

    private static final String TAG = MapChangeTimeFragment.class.getSimpleName();
    private ChangeTimeExpandablePanel changeTimePanel;
    private ChangeTimeListener listener;
    private Wave wave;
    private ContactRepository contactRepository;
    /**
     * chatRepository holds the ExpireService, waveRepository the DurationService and
     * userRepository the DelayedWaveSender; each is set in onCreateView.
     */
    private ExpireService chatRepository;
    private DurationService waveRepository;
    private DelayedWaveSender userRepository;
    /**
     * Set while extendCallback runs acceptCallback, which reads this flag to tell an extend from a
     * plain accept.
     */
    private boolean changingDuration = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_change_duration, container, false);
        changeTimePanel = (ChangeTimeExpandablePanel) view.findViewById(R.id.expandable_panel_change_time);
        waveRepository = ServiceLocator.getInstance().getDurationService();
        contactRepository = ServiceLocator.getInstance().getContactRepository();
        chatRepository = ServiceLocator.getInstance().getExpireService();
        userRepository = ServiceLocator.getInstance().getDelayedWaveSender();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as the panel's PanelListener, after onCreateView has found the
        // panel.
        changeTimePanel.setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ChangeTimeListener) activity;
            // Hands the fragment to the activity so it holds a reference to it; a host that is not
            // a ChangeTimeListener fails here with an AssertionError.
            listener.registerFragment(this);

        } catch (ClassCastException e) {
            Logger.e(TAG, "Activity " + activity.getClass().getSimpleName() + " must implement "
                    + ChangeTimeExpandablePanel.PanelListener.class.getSimpleName());
            throw new AssertionError(e);
        }
    }

    public void setLoading(boolean loading) {
        changeTimePanel.refreshWithAnimation(true);
    }

    public void showWave(Wave wave) {
        // The stored wave supplies the id for every later accept, expire or extend, so one of the
        // show methods must run before those.
        this.wave = wave;
        changeTimePanel.updateButtonImage(wave);
    }

    public void showWaveAndRefresh(Wave wave){
        this.wave = wave;
        changeTimePanel.setWaveAndRefreshInfo(wave);
        showWave(wave);
    }

    public void showWaveWithoutAnim(Wave wave){
        this.wave = wave;
        changeTimePanel.setWaveAndRefreshInfoWithouAnim(wave);
        showWave(wave);
    }


    public void onPrimaryAction() {
        listener.onChangeTimeCancel();
    }

    /**
     * Runs after expire completes; it closes the LoadingDialog opened in expireWave before
     * checking the outcome, so the dialog closes on failure too.
     */
    private Continuation<Wave, Void> expireCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            LoadingDialog.dismiss();
            if (task.isFaulted()) {
                // The global server-down flag picks a dialog over an error report and toast.
                if (ObvoVo.isServerDown) {

                    ((BaseActivity)getActivity()).showServerDownDialog(getActivity());

                } else {
                    ErrorReporter.report("Error expiring Wave", "Wave is '" + wave.getId() + "'", task.getError(), TAG);

                    ToastUtils.show(getActivity(), getString(R.string.error_accepting_wave));
                }
            } else {
                setLoading(true);
                listener.onChangeTimeFinished();
            }
            return null;
        }
    };


    /**
     * Handles accept results directly and extend results through extendCallback; success replaces
     * the stored wave with the server's copy and refreshes the panel.
     */
    private Continuation<Wave, Void> acceptCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.isServerDown) {

                    ((BaseActivity)getActivity()).showServerDownDialog(getActivity());

                } else {
                    ErrorReporter.report("Error accepting Wave", "Wave is '" + wave.getId() + "'", task.getError(), TAG);

                    ToastUtils.show(getActivity(), getString(R.string.error_accepting_wave));
                }
            } else {
                Logger.d(TAG, "Wave accepted successfully.");

                // Only on an extend: the first contact whose status is "2" triggers one delayed
                // send for the wave and break stops the scan, so statuses "1", "2", "2" schedule a
                // single send while none at "2" schedule nothing.
                if (changingDuration) {
                    final Wave acceptedWave = task.getResult();
                    for (Contact contact : acceptedWave.getContacts()) {
                        if (contact.getStatus().equals("2")) {
                            // Posted to the main looper: this callback may run on a thread with none.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    userRepository.sendDelayedWave(acceptedWave.getId());
                                }
                            }, 4000);
                            break;
                        }
                    }

                }


                showWaveAndRefresh(task.getResult());
                setLoading(true);
            }
            return null;
        }
    };

    private Continuation<Wave, Void> extendCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            // Sets the flag before delegating and clears it in finally, so a later plain accept
            // never sees it, even if acceptCallback throws; this works because acceptCallback runs
            // synchronously inside this call.
            changingDuration = true;
            try {
                return acceptCallback.then(task);
            } finally {
                changingDuration = false;
            }
        }
    };

    /**
     * Without a network this returns silently; no loading dialog is shown for an accept.
     */
    public void acceptWave() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            contactRepository.accept(wave.getId(), acceptCallback);
        }
    }

    public void expireWave() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Shows the dialog that expireCallback dismisses; it opens only when the request is
            // actually sent.
            LoadingDialog.show(getActivity().getSupportFragmentManager());
            chatRepository.expire(wave.getId(), expireCallback);
        }
    }

    public void changeDuration(ChangeDurationPicker.DurationOption option) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Logger.d(TAG, "onChangeDurationClick: time is " + option.getDuration());
            // The chosen option's duration goes to extend, and the reply comes back through
            // extendCallback.
            waveRepository.extend(wave.getId(), option.getDuration(), extendCallback);
        }
    }

    public void onSecondaryAction() {
        listener.onChangeTimeConfirm();
    }

    /**
     * Contract the hosting activity must implement; onChangeTimeFinished fires only after a
     * successful expire.
     */
    public interface ChangeTimeListener {
        public void onChangeTimeCancel();

        public void onChangeTimeConfirm();

        public void registerFragment(MapChangeTimeFragment fragment);

        public void onChangeTimeFinished();
    }
}
