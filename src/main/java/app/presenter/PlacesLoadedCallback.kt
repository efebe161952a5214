/*
 * Uses the first place of a lookup to post AddMeetingPointMarkerAction on the main thread through
 * MainThreadExecutor; lookup errors are ignored.
 */
package app.presenter

import app.core2.GooglePlaceHelper
import app.core2.MainThreadExecutor
import com.obvovo.data.entity.Place

class PlacesLoadedCallback(private val presenter: MapPresenter) : GooglePlaceHelper.PlaceLookupCallback {
    override fun onPlacesLoaded(places: List<Place>) {
        val place = places[0]
        MainThreadExecutor.post2(AddMeetingPointMarkerAction(presenter, place))
    }

    override fun onError() {
    }
}
