/*
 * Handles only the end of a drag: it passes "EMPTY" and the marker's final position to
 * setMeetingPoint. Drag start and drag movement are ignored.
 */
package app.presenter

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class MarkerDragEndListener(private val presenter: MapPresenter) : GoogleMap.OnMarkerDragListener {
    override fun onMarkerDragStart(marker: Marker) {
    }

    override fun onMarkerDrag(marker: Marker) {
    }

    override fun onMarkerDragEnd(marker: Marker) {
        presenter.setMeetingPoint("EMPTY", marker.position)
    }
}
