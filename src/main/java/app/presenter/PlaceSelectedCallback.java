/*
 * Creates a meeting point from a place lookup and sends it to the location provider for the
 * presenter's wave. MeetingPointCallback receives the outcome.
 */
package app.presenter;

import com.obvovo.data.entity.Place;
import com.obvovo.data.entity.request.MeetingPoint;

import java.util.List;

import app.core2.GooglePlaceHelper.PlaceLookupCallback;

public class PlaceSelectedCallback implements PlaceLookupCallback {

    public final MeetingPointPresenter2 presenter;

    public PlaceSelectedCallback(MeetingPointPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPlacesLoaded(List<Place> places) {
        this.presenter.model.hideKeyboard();
        // Only the first place is used; an empty list throws IndexOutOfBoundsException here.
        MeetingPoint point = new MeetingPoint(places.get(0).getIdCompat(), places.get(0).getLocation());
        this.presenter.locationProvider.createWave(this.presenter.wave.safeId(), point, new MeetingPointCallback(this.presenter, point));
    }

    @Override
    public void onError() {
    }
}
