/*
 * Fragment that wraps the meeting-point panel on the map: it turns a place chosen in the panel
 * into a MeetingPoint for the current wave and asks MeetingPointRepository to set or delete it.
 * Each result arrives in a Bolts continuation that shows the returned wave, sets the panel's
 * loading state and tells the hosting activity, which must implement MeetingPointListener.
 * showWave must run before a selection or removal, since both read the stored wave's id. Entering
 * the first or second panel state asks the activity for editing.
 */
package com.obvovo.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.BaseActivity;
import com.obvovo.R;
import com.obvovo.ObvoVo;
import com.obvovo.model.Wave;
import com.obvovo.domain.MeetingPoint;
import com.obvovo.domain.MeetingPointRepository;
import com.obvovo.placeapi.GooglePlace;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.ToastUtils;
import com.obvovo.widget.MeetingExpandablePanel;
import com.obvovo.locator.ServiceLocator;

public class MapMeetingPointFragment extends Fragment implements MeetingExpandablePanel.MeetingPanelStateListener, MeetingExpandablePanel.MeetingPanelCallback {
    private static final String TAG = MapMeetingPointFragment.class.getSimpleName();
    private MeetingExpandablePanel meetingPanel;
    private MeetingPointListener listener;
    private Wave wave;
    private MeetingPoint meetingPoint;
    /**
     * Package-private, unlike the other fields; set from ServiceLocator in onCreateView.
     */
    MeetingPointRepository meetingPointRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MeetingExpandablePanel view = (MeetingExpandablePanel) inflater.inflate(R.layout.fragment_map_meeting_point, container, false);
        meetingPointRepository = ServiceLocator.getInstance().getMeetingPointRepository();
        meetingPanel = (MeetingExpandablePanel) view.findViewById(R.id.expandable_panel_meeting_point);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetingPanel.setMettingPointListener(this);
        meetingPanel.setStateCallback(this);
        meetingPanel.initialize();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MeetingPointListener) activity;
            listener.registerFragment(this);

        } catch (ClassCastException e) {
            Logger.e(TAG, "Activity " + activity.getClass().getSimpleName() + " must implement "
                    + MeetingExpandablePanel.class.getSimpleName());
            throw new AssertionError(e);
        }
    }

    /**
     * Entering either the first or second panel state calls onEditRequested; the third state is
     * ignored.
     */
    @Override
    public void onFirstStateEntered(View toolbar, View tabs, boolean fromRightToLeft) {
        listener.onEditRequested();
    }

    @Override
    public void onSecondStateEntered(View toolbar, View tabs, boolean fromRightToLeft) {
        listener.onEditRequested();
    }

    @Override
    public void onThirdStateEntered(View toolbar, View tabs, boolean fromRightToLeft) {
    }

    @Override
    public void onMeetingPointSelected(double lat, double lng, String placeName) {
        // The new point is kept in a field that setPointCallback reads when the request completes,
        // so the activity is told the coordinates of the latest selection.
        meetingPoint = new MeetingPoint();
        meetingPoint.setLatitude(lat);
        meetingPoint.setLongitude(lng);
        meetingPoint.setPlaceName(placeName);
        meetingPoint.setWaveId(wave.getId());
        meetingPointRepository.setMeetingPoint(meetingPoint, setPointCallback);

    }

    private Continuation<Wave, Void> setPointCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.isServerDown) {
                    // The fragment may have detached before the request ends, so UI work is
                    // guarded by getActivity and the listener by a null check.
                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).showServerDownDialog(getActivity());
                    }
                } else {
                    ErrorReporter.report("Error setting meeting point", "error meeting point", task.getError(), TAG);
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), getString(R.string.failed_to_set_meeting_point));
                    }
                }
            } else {
                // The server's wave replaces the stored one before the panel's loading state is
                // set and the activity is told the new coordinates.
                showWave(task.getResult());
                setLoading(true);
                if (listener != null) {
                    listener.onMeetingPointSet(meetingPoint.getLatitude(), meetingPoint.getLongitude(), meetingPoint.getPlaceName());
                }
            }
            return null;
        }
    };


    private Continuation<Wave, Void> deletePointCallback = new Continuation<Wave, Void>() {
        @Override
        public Void then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.isServerDown) {
                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).showServerDownDialog(getActivity());
                    }
                } else {
                    ErrorReporter.report("Error deleting meeting point", "", task.getError(), TAG);
                    if (getActivity() != null) {
                        // A delete failure shows the same message as a set-point failure.
                        ToastUtils.show(getActivity(), getString(R.string.failed_to_set_meeting_point));
                    }
                }
            } else {
                // Here the activity is notified before loading is set to false, the reverse order
                // from setPointCallback.
                showWave(task.getResult());
                if (listener != null) {
                    listener.onMeetingPointRemoved();
                }
                setLoading(false);
            }
            return null;
        }
    };

    public void showWave(Wave wave) {
        this.wave = wave;
        meetingPanel.setWave(wave);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        meetingPanel.getButton().setOnLongClickListener(longClickListener);
    }

    public void setLoading(boolean loading) {
        meetingPanel.setLoading(loading);
    }

    @Override
    public void removeMeetingPoint() {
        // Without a network the removal is skipped with no message.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            meetingPointRepository.deleteMeetingPoint(wave.getId(), deletePointCallback);
        }
    }

    /**
     * Passes the place straight to the panel; nothing is sent to the server here.
     */
    public void setPlace(GooglePlace place) {
        meetingPanel.setPlace(place);
    }

    @Override
    public void onAddPointClick() {
        // Tapping add point asks the activity for details instead of creating a point itself.
        listener.onDetailsRequested();
    }

    /**
     * Implemented by the hosting activity, which receives the fragment on attach and is told when
     * a point is set or removed.
     */
    public interface MeetingPointListener {
        public void onMeetingPointSet(double lat, double lng, String placeName);

        public void onMeetingPointRemoved();

        public void registerFragment(MapMeetingPointFragment fragment);

        public void onEditRequested();

        public void onDetailsRequested();
    }
}
