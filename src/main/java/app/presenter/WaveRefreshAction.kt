/*
 * Rebuilds the map screen from the presenter's current wave. A missing or state-2 own member gets
 * only the expelled dialog. Otherwise it queues map and timer tasks on the main looper by wave
 * status, redraws member positions and the meeting point, and starts realtime location and event
 * handlers when the presenter is resumed. On every path, including the expelled one, uberButton
 * and routeButton are shown or hidden depending on whether the wave has a meeting point.
 */
package app.presenter

import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import app.chat2.FirebaseClient
import app.core2.MainThreadExecutor
import com.obvovo.R
import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.Place
import com.obvovo.data.entity.WaveStatus

class WaveRefreshAction(private val mapPresenter: MapPresenter) : () -> Unit {
    override fun invoke() {
        mapPresenter.view.hideProgress()
        // The wave must be set before this runs; a null wave throws here.
        val wave = mapPresenter.wave!!
        val member = wave.getWaveMember(mapPresenter.preferences.getOwnUserId())
        if (member == null) {
            mapPresenter.view.showExpelledDialog()
        } else if (member.state == 2) {
            mapPresenter.view.showExpelledDialog()
        } else {
            val ownMsisdn = mapPresenter.ownMsisdn
            val view = mapPresenter.view
            val ownUserId: Number = mapPresenter.userSession.toSession().id
            view.mapPanel.setOwnUserId(ownUserId.toLong())
            // Posts from one thread run on the main looper in posting order, so WaveMapTask 3 runs
            // before the status tasks and WaveMapTask 2.
            Handler(mapPresenter.context.mainLooper).post(WaveMapTask(mapPresenter, 3))
            // Statuses other than ACTIVE, WAITING and EXPIRED queue no status task; EXPIRED only
            // shows the dialog.
            when (mapPresenter.wave!!.state) {
                WaveStatus.ACTIVE -> {
                    Handler(mapPresenter.context.mainLooper).post(
                        WaveActionTask(
                            mapPresenter, mapPresenter.wave, 2
                        )
                    )
                    Handler(mapPresenter.context.mainLooper).post(
                        WaveTimerStateTask(
                            mapPresenter.findOwnMemberStatus(), true, mapPresenter
                        )
                    )
                }
                WaveStatus.WAITING -> {
                    Handler(mapPresenter.context.mainLooper).post(
                        WaveTimerStateTask(
                            mapPresenter.findOwnMemberStatus(), false, mapPresenter
                        )
                    )
                }
                WaveStatus.EXPIRED -> {
                    mapPresenter.view.showWaveExpiredDialog()
                }
                else -> {
                }
            }
            Handler(mapPresenter.context.mainLooper).post(
                WaveMapTask(
                    mapPresenter,
                    2
                )
            )
            // Markers are cleared before member positions are redrawn.
            mapPresenter.clearMarkers()
            for (member2 in mapPresenter.wave!!.validWaveMembers) {
                // Only members in state 3 get a position update.
                if (member2.state == 3) {
                    val user = mapPresenter.locationUseCase.getUser(
                        member2.user.msisdn
                    )
                    // A locally known user with a last location wins; otherwise the location
                    // stored in the wave member is used. For example, if getUser returns a user
                    // whose lastLocation is null, the member's own lastLocation and timestamp are
                    // passed.
                    if (user == null || user.lastLocation == null) mapPresenter.updateUserPosition(
                        member2.user.msisdn, member2.user.lastLocation,
                        member2.user.lastLocationUpdateAt
                    ) else mapPresenter.updateUserPosition(
                        user.msisdn, user.lastLocation, user.lastLocationUpdateAt
                    )
                }
            }
            // A placeId of "EMPTY" gives no id to look up, so a Place is built locally from the
            // stored point, a local name string and a reverse-geocoded address. Any other id is
            // fetched through viewHelper and handled by PlacesLoadedCallback.
            if ((mapPresenter.wave!!.meetingPoint != null)
                && (mapPresenter.wave!!.meetingPointPlaceId == "EMPTY")
            ) {
                val placeId: String = mapPresenter.wave!!.meetingPointPlaceId
                val mockName: String = mapPresenter.getString2(R.string.map_current_location_meeting_point_name)
                val location: GeoPoint = mapPresenter.wave!!.meetingPoint
                val meetingPointAddress: String = mapPresenter.viewHelper.reverseGeocode(location)
                val place: Place = Place.newCompat(
                    placeId, mockName, meetingPointAddress, location
                )
                MainThreadExecutor.post2(AddMeetingPointMarkerAction(mapPresenter, place))
            } else if (mapPresenter.wave!!.meetingPoint != null) {
                mapPresenter.viewHelper.fetchPlaceById(
                    mapPresenter.wave!!.meetingPointPlaceId, PlacesLoadedCallback(mapPresenter)
                )
            }
            mapPresenter.notifyMapChanged()
            if (mapPresenter.resumed) {
                val realtimeClient = mapPresenter.realtimeClient
                realtimeClient.secondaryListener = mapPresenter
                // startLocation and the started flag change under the client's lock, so code that
                // synchronizes on the client sees both together.
                synchronized(realtimeClient) {
                    realtimeClient.startLocation()
                    realtimeClient.started = true
                }
                mapPresenter.featureFlags.refresh()
                // These handlers are static fields, so they replace any handlers set earlier.
                FirebaseClient.memberAddedHandler = MapEventHandler(mapPresenter, 3)
                FirebaseClient.memberRemovedHandler = MapEventHandler(mapPresenter, 4)
            }
        }
        // Runs for every member outcome above, so expelled users still get the buttons when the
        // wave has a meeting point.
        if (mapPresenter.wave!!.meetingPoint != null) {
            val activity = mapPresenter.view
            // Animations are set only while the view is attached to an activity; visibility
            // changes either way.
            if (activity.activity != null) {
                val animation = AnimationUtils.loadAnimation(
                    activity.context, R.anim.slide_in_right
                )
                activity.uberButton.setAnimation(animation)
            }
            activity.uberButton.setVisibility(View.VISIBLE)
            if (activity.activity != null) {
                activity.routeButton.setAnimation(
                    AnimationUtils.loadAnimation(activity.context, R.anim.slide_in_right)
                )
            }
            activity.routeButton.setVisibility(View.VISIBLE)
        } else {
            val activity = mapPresenter.view
            if (activity.activity != null) {
                val animation = AnimationUtils.loadAnimation(
                    activity.context, android.R.anim.slide_out_right
                )
                activity.uberButton.setAnimation(animation)
            }
            activity.uberButton.setVisibility(View.GONE)
            if (activity.activity != null) {
                activity.routeButton.setAnimation(
                    AnimationUtils.loadAnimation(activity.context, android.R.anim.slide_out_right)
                )
            }
            activity.routeButton.setVisibility(View.GONE)
        }
    }
}
