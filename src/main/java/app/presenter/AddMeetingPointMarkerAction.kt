/*
 * Replaces the meeting point marker on the presenter's map. It stores the place on the marker
 * manager and removes any previous marker. It then adds a draggable marker tagged with a Bundle of
 * flags and the wave id, and on success makes that marker the tracker's selected marker. Failures
 * are logged through the marker manager's tracker and are not thrown.
 */
package app.presenter

import android.os.Bundle
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.obvovo.R
import com.obvovo.data.entity.Place

class AddMeetingPointMarkerAction(
    private val mapPresenter: MapPresenter,
    private val meetingPoint: Place
) : () -> Unit {
    override fun invoke() {
        val markerHelper = mapPresenter.markerManager
        // Throws if waveId is null, before any marker state is touched.
        val waveId: Long = mapPresenter.waveId!!
        markerHelper.meetingPoint = meetingPoint
        val oldMarker = markerHelper.meetingPointMarker
        var markerId: String? = null
        if (oldMarker != null) {
            // The old marker is removed even when the new one cannot be added, so a failed add
            // leaves no meeting point marker on the map.
            oldMarker.remove()
            markerHelper.meetingPointMarker = null
        }
        val map = markerHelper.map
        val point = markerHelper.meetingPoint
        if (map != null && point != null) {
            val marker = map.addMarker(
                MarkerOptions()
                    .position(LatLng(point.location.latitude, point.location.longitude))
                    .title(point.name).snippet(point.address).zIndex(0.0f).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_meeting_point))
            )
            val bundle = Bundle()
            bundle.putBoolean("marker_is_expanded", false)
            bundle.putBoolean("marker_is_meeting_point", true)
            bundle.putLong("wave_id", waveId)
            if (marker != null) {
                marker.tag = bundle
                markerHelper.meetingPointMarker = marker
                markerId = marker.id
            } else {
                markerHelper.tracker.error(
                    "MarkerHelper",
                    "Could not add google marker at " + markerHelper.meetingPoint,
                    null
                )
            }
        } else {
            markerHelper.tracker.error(
                "MarkerHelper",
                "Map (" + markerHelper.map + ") or meeting point null (" + markerHelper.meetingPoint + ")",
                null
            )
        }
        // Stays null when the map, the point or addMarker was null, so the selected marker id is
        // left unchanged.
        if (markerId != null) {
            mapPresenter.tracker.selectedMarkerId = markerId
        }
    }
}
