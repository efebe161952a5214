/*
 * Presenter for the meeting-point search screen of a wave. showMeetingPoint shows the wave's
 * meeting point in one of two ways: as the current location with a reverse-geocoded address, or
 * through an asynchronous place lookup by id. If the wave has no meeting point, it switches the
 * layout to search mode. The static helpers serve callbacks such as MeetingPointCallback2. Two of
 * them post runnables to the main looper, and one sends a broadcast limited to this app's package.
 * places and adapter are shared with PlaceListListener, which refills the list and notifies the
 * adapter.
 */
package app.presenter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.contacts.PlaceAdapter;
import app.core.AnalyticsEvents;
import app.core2.GooglePlaceHelper;
import app.navigator.BaseNavigatorActivity;
import app.navigator.LocationNavigator;
import app.ui.MeetingPointSearchView;
import app.usecase.WaveCreator;
import app.usecase.WaveMeetingService;
import com.obvovo.R;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Place;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.MeetingPoint;

import java.util.List;

public class MeetingPointPresenter2 extends BasePresenter<MeetingPointSearchView, LocationNavigator> {
    /**
     * Not created by the constructor; it must be assigned before PlaceListListener clears and
     * refills it.
     */
    public List<Place> places;
    public PlaceAdapter adapter;
    /**
     * Must be set before showMeetingPoint or broadcastMeetingPoint runs, since both read it.
     */
    public Wave wave;
    public GeoPoint meetingPoint;
    public AnalyticsEvents preferences;
    public WaveCreator locationProvider;
    public WaveMeetingService storage;
    public GooglePlaceHelper placesRepository;

    public MeetingPointPresenter2(MeetingPointSearchView meetingPointSearchView, LocationNavigator locationNavigator, WaveCreator waveLocationProvider, WaveMeetingService waveMeetingService, GooglePlaceHelper googlePlaceHelper, AnalyticsEvents userStore) {
        super(meetingPointSearchView, locationNavigator);
        this.locationProvider = waveLocationProvider;
        this.storage = waveMeetingService;
        this.placesRepository = googlePlaceHelper;
        this.preferences = userStore;
    }

    public void showMeetingPoint() {
        if (this.wave.getMeetingPoint() != null) {
            String meetingPointPlaceId = this.wave.getMeetingPointPlaceId();
            // The place id "EMPTY", compared ignoring case, marks a point with no place. The name
            // is then the current-location string and the address comes from reverseGeocode on the
            // stored point.
            if (meetingPointPlaceId.equalsIgnoreCase("EMPTY")) {
                this.view.showPlaceDetails(getString(R.string.map_current_location_meeting_point_name), this.placesRepository.reverseGeocode(this.wave.getMeetingPoint()));
            } else {
                // Only the first place in the lookup result is shown; onError leaves the shown
                // details unchanged.
                this.placesRepository.fetchPlaceById(meetingPointPlaceId, new GooglePlaceHelper.PlaceLookupCallback() {
                    @Override
                    public void onPlacesLoaded(List<Place> list) {
                        view.showPlaceDetails(list.get(0).getName(), list.get(0).getAddress());
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        } else {
            ((MeetingPointPresenter2) this.view.presenter).model.hideKeyboard();
            // With no meeting point the screen switches to search mode: the edit and search-edit
            // layouts are hidden and the search button and current-location rows are shown.
            this.view.editMeetingPointLayout.setVisibility(View.GONE);
            this.view.searchButtonLayout.setVisibility(View.VISIBLE);
            this.view.searchEditLayout.setVisibility(View.GONE);
            this.view.currentLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void postMeetingUpdate(MeetingPointPresenter2 meetingPointPresenter) {
        // Posting to the main looper lets callbacks on any thread trigger the UI update.
        new Handler(meetingPointPresenter.getContext().getMainLooper()).post(new ForgotPasswordErrorRunnable(meetingPointPresenter));
    }

    public static void broadcastMeetingPoint(MeetingPointPresenter2 meetingPointPresenter, MeetingPoint meetingPoint2) {
        // setPackage limits delivery to this app. The intent carries the wave's reference id under
        // wave_reference_id and the given point under meeting_point.
        Intent intent = new Intent("com.obvovo.realtime.MEETING_POINT_MODIFICATION");
        intent.putExtra("wave_reference_id", meetingPointPresenter.wave.getWaveReferenceId());
        intent.putExtra("meeting_point", meetingPoint2);
        // model is cast to BaseNavigatorActivity to get the package name and send the broadcast,
        // so a model of another type raises ClassCastException.
        intent.setPackage(((BaseNavigatorActivity)meetingPointPresenter.model).getPackageName());
        ((BaseNavigatorActivity)meetingPointPresenter.model).sendBroadcast(intent);
    }

    public static void postError(MeetingPointPresenter2 meetingPointPresenter, Throwable th) {
        new Handler(meetingPointPresenter.getContext().getMainLooper()).post(new MeetingPointErrorRunnable(meetingPointPresenter, th));
    }
}
