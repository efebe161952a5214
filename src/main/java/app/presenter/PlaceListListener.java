/*
 * Receives place search results for MeetingPointPresenter2: on success it refills presenter.places
 * and notifies the adapter, and both outcomes hide the loading indicator.
 */
package app.presenter;

import android.view.View;

import app.core2.GooglePlaceHelper;
import com.obvovo.data.entity.Place;

import java.util.List;

public class PlaceListListener implements GooglePlaceHelper.PlaceLookupCallback {
    public final MeetingPointPresenter2 presenter;

    public PlaceListListener(MeetingPointPresenter2 presenter2) {
        presenter = presenter2;
    }

    @Override
    public void onPlacesLoaded(List<Place> places) {
        // The list is changed in place instead of replaced, so every holder of the same reference
        // sees the new results.
        presenter.places.clear();
        presenter.places.addAll(places);
        presenter.adapter.notifyDataSetChanged();
        presenter.view.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        presenter.view.loadingGif.setVisibility(View.GONE);
    }
}
