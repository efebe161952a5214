/*
 * Loads place lookup results into MeetingPointPresenter2's list and refreshes its adapter.
 */
package app.presenter;

import com.obvovo.data.entity.Place;

import java.util.List;

import app.core2.GooglePlaceHelper;

public class PlacesListener implements GooglePlaceHelper.PlaceLookupCallback {

    public final MeetingPointPresenter2 presenter;

    public PlacesListener(MeetingPointPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPlacesLoaded(List<Place> places) {
        // The list is cleared and refilled in place, so the same list object is kept; an empty
        // result leaves it empty.
        presenter.places.clear();
        presenter.places.addAll(places);
        presenter.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }

}
