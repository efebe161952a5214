/*
 * Runs the wave map screen. It holds the loaded wave, each member's state and the own user's
 * number. It turns location fixes into member markers that are animated as they move, and fetches
 * ETAs to a tapped member or to the meeting point. Marker taps arrive through callbacks set in
 * init, which edit selectedMsisdns and start ETA requests. A successful ETA queues a 15-second
 * refresh, and each loaded wave starts a 50-second wake-up cycle. Use-case results go back to the
 * main looper as task objects chosen by an int code. onWaveLoaded must run first, because only
 * members that memberStates maps to 3 are drawn.
 */
package app.presenter

import android.animation.ObjectAnimator
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Property
import android.view.View
import app.callback.ResultCallback
import app.callback2.LocationListener
import app.concurrent.AppExecutor
import app.contacts.MapInfoWindowAdapter
import app.core.DistanceFormatter
import app.core.UserSettings
import app.core.WaveFormatter
import app.core.WaveStore
import app.core2.CameraHelper
import app.core2.FileHelper
import app.core2.GooglePlaceHelper
import app.core2.LatLngEvaluator
import app.core2.MainThreadExecutor
import app.core2.MarkerClickListener
import app.core2.RotationSensorTracker
import app.core2.WalkthroughBuilder
import app.dialog.WaveAlertDialog
import app.navigator.BaseNavigatorActivity
import app.navigator.LocationNavigator
import app.chat.UserSessionRepository
import app.chat2.FirebaseClient
import app.chat2.LocationTracker
import app.ui.DialogConfirmClickListener
import app.ui.DialogDismissClickListener
import app.ui.DialogOkCallback
import app.ui.MapFragment
import app.usecase.ChatMigrationHelper
import app.usecase.EtaFetcher
import app.usecase.GroupMembersEditor
import app.usecase.SessionAdapter
import app.usecase.WakeUpContext
import app.usecase.WakeUpTask
import app.usecase.WaveCreator
import app.usecase.WaveLoader
import app.usecase.WaveService2
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.obvovo.R
import com.obvovo.data.entity.ETA
import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.User
import com.obvovo.data.entity.Wave
import com.obvovo.data.entity.WaveMemberStatus
import com.obvovo.data.entity.request.MeetingPoint
import com.obvovo.usesCase.error.WaveErrors

/**
 * userSession and walkthroughUseCase share the type SessionAdapter, but their sources are cast to
 * UserSessionRepository and UserSettings. The injected sources must be those concrete types, or
 * the casts throw ClassCastException at the point of use.
 */
class MapPresenter(
        view: MapFragment,
        navigator: LocationNavigator,
        @JvmField val appExecutor: AppExecutor,
        @JvmField val markerManager: FileHelper,
        @JvmField val cameraController: CameraHelper,
        @JvmField val userSession: SessionAdapter,
        @JvmField val waveUseCase: WaveService2,
        @JvmField val eventUseCase: WaveLoader,
        @JvmField val wakeUpUseCase: WakeUpContext,
        @JvmField val tracker: MapInfoWindowAdapter,
        val rideUseCase: GroupMembersEditor,
        val viewHelper: GooglePlaceHelper,
        @JvmField val preferences: UserSettings,
        @JvmField val featureFlags: WaveStore,
        val meetingPointUseCase: WaveCreator,
        val etaUseCase: EtaFetcher,
        @JvmField val durationFormatter: WaveFormatter,
        val distanceFormatter: DistanceFormatter,
        @JvmField val mapSettings: RotationSensorTracker,
        val walkthroughUseCase: SessionAdapter,
        val locationUseCase: ChatMigrationHelper,
        @JvmField val realtimeClient: LocationTracker
) : BasePresenter<MapFragment, LocationNavigator>(view, navigator), LocationListener {
    /**
     * Null until onWaveLoaded runs. loadWave uses null to choose the first asynchronous load over
     * a refetch.
     */
    @JvmField var wave: Wave? = null
    /**
     * Copied from wave.id in onWaveLoaded. requestEta unwraps it with !!, so a meeting-point ETA
     * request throws before any wave has loaded.
     */
    @JvmField var waveId: Long? = null
    @JvmField var map: GoogleMap? = null
    /**
     * Set from onMeetingPointClick to whether the meeting-point marker is now selected.
     */
    @JvmField var markerSelected: Boolean = false
    /**
     * Number picked through selectionListener. updateUserPosition passes whether it matches the
     * updated member on to applyPosition.
     */
    @JvmField var selectedMsisdn: String? = null
    /**
     * Created lazily as WaveMapTask code 1 and reused, so removeCallbacks in sendWakeUp can cancel
     * the exact instance that was posted before.
     */
    @JvmField var wakeUpRunnable: Runnable? = null
    /**
     * Created lazily as WaveMapTask code 0 and reused for every queued ETA refresh.
     */
    @JvmField var etaRunnable: Runnable? = null
    /**
     * While true, a successful ETA queues no further refresh, so at most one refresh is queued
     * from this class.
     */
    @JvmField var etaUpdating = false
    @JvmField var activityClient: ActivityRecognitionClient? = null
    @JvmField var activityIntent: PendingIntent? = null
    var activityStarted: Boolean = false
    /**
     * Filled by getOwnMsisdn on first use. Until then it stays null.
     */
    @JvmField
    var ownMsisdn: String? = null
    /**
     * Ensures the realtime user overwrite in updateUserPosition happens at most once for this
     * presenter.
     */
    var firebaseOverwritten: Boolean = false

    /**
     * Filled from preferences by the background read started in init.
     */
    @JvmField var mapType: Int = 0
    @JvmField var resumed: Boolean = false
    /**
     * Controls whether updateUserPosition refits the camera when a marker leaves the screen. Any
     * marker selection or deselection sets it to false, and this class never sets it back.
     */
    @JvmField var autoFollow = true
    /**
     * Numbers of other members whose markers are currently selected. A number is added at most
     * once, so a repeated select leaves one entry.
     */
    @JvmField val selectedMsisdns: ArrayList<String> = arrayListOf()
    /**
     * State for each member number, copied from the wave in onWaveLoaded. Only numbers mapped to 3
     * get markers. For example, fixes for a member in state 1 are dropped.
     */
    val memberStates: HashMap<String, Int> = HashMap()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * delayed wake-up and ETA tasks run on that thread.
     */
    @JvmField val wakeUpHandler = Handler()
    @JvmField val etaHandler = Handler()
    /**
     * Used here only for the one-time user overwrite when the map is not yet available.
     */
    val firebaseClient: FirebaseClient = FirebaseClient.getInstance()

    /**
     * Handed to markerManager in init. Both callbacks switch auto-follow off, so once the user
     * picks or drops a marker the camera no longer follows movement.
     */
    val selectionListener: SelectionListener = object : SelectionListener {
        override fun onSelected(msisdn: String) {
            autoFollow = false
            selectedMsisdn = msisdn
        }

        override fun onDeselected() {
            this@MapPresenter.autoFollow = false
            selectedMsisdn = null
        }
    }

    init {
        // Listeners are attached in the constructor, so taps on markers created later reach this
        // presenter.
        markerManager.selectionListener = selectionListener
        markerManager.markerClickCallback = object : MarkerClickListener.MarkerClickCallback {
            override fun onUserMarkerClick(marker: Marker, msisdn: String, selected: Boolean) {
                // Taps on the own marker are ignored. Selecting another member records the number
                // and requests an ETA to that member. Deselecting removes the number but leaves
                // any shown ETA in place.
                if (msisdn != getOwnMsisdn()) {
                    if (selected) {
                        if (!selectedMsisdns.contains(msisdn)) selectedMsisdns.add(msisdn)
                        requestEtaFor(marker, msisdn)
                    } else {
                        selectedMsisdns.remove(msisdn)
                    }
                }
            }

            override fun onMeetingPointClick(marker: Marker, isSelected: Boolean) {
                // An ETA is requested only when the tap selects the meeting point; a deselecting
                // tap just clears the flag.
                markerSelected = isSelected
                if (isSelected) {
                    requestEta(marker)
                }
            }
        }

        // The map type is read from preferences off the main thread, so it stays 0 until that read
        // completes.
        appExecutor.executeOffMainThread({
            mapType = preferences.getMapType()
        })
    }

    /**
     * The own number is read from the field rather than through getOwnMsisdn. A fix that arrives
     * before that lookup has filled the field is saved but not drawn. The marker snippet is
     * durationFormatter.currentLabel().
     */
    override fun onLocationChanged(latitude: Double, longitude: Double, accuracy: Float, timeStamp: String) {
        val msisdn = ownMsisdn
        // Every fix is kept as the user's last location, which the ETA, the meeting-point search
        // and the pickup point read.
        (userSession.source as UserSessionRepository).saveLocation(GeoPoint(latitude, longitude, accuracy), timeStamp)

        if (msisdn != null) {
            updateUserPosition(msisdn, GeoPoint(latitude, longitude, accuracy), durationFormatter.currentLabel())
        }
    }

    fun showWalkthrough() {
        // A source with the map-first-time step gets the intro dialog. One with the map-stop-wave
        // step but not the first gets the tap-here overlay on the timer. Otherwise nothing is
        // shown.
        if ((walkthroughUseCase.source as UserSettings).isWalkthroughMapFirstTime()) {
            val title = getString(R.string.walkthrough_map_init_title)
            val body = getString(R.string.walkthrough_map_init_body)
            val positiveButton = getString(R.string.walkthrough_map_init_positive_btn)
            val dialog = WaveAlertDialog(view.getContext(), null)
            dialog.title = title
            dialog.body = body
            dialog.positiveText = positiveButton
            dialog.walkthroughStyle = true
            dialog.setCancelable(false)
            dialog.listener = DialogOkCallback(view)
            dialog.show()
        } else if ((walkthroughUseCase.source as UserSettings).isWalkthroughMapStopWave()) {
            view.disableClickables(view.getView(), R.id.wtTimeProgress)
            val location = IntArray(2)
            val timeView = this.view.timer.findViewById<View>(R.id.tpTime)
            timeView.getLocationOnScreen(location)
            // The overlay is centred horizontally at half the display width, for example 540 on a
            // 1080-pixel screen. Its top sits a third of the tap-here size above tpTime's screen
            // y: a y of 900 and a size of 120 give 860.
            val width = this.view.getContext()!!.getResources().getDisplayMetrics().widthPixels / 2
            val top = location[1] - this.view.getResources().getDimensionPixelOffset(R.dimen.walkthrough_tap_here_size) / 3
            val walkthroughBuilder = WalkthroughBuilder(this.view.getContext())
            walkthroughBuilder.showWalkthrough(
                    view.rootLayout,
                    top,
                    width,
                    view.getString(R.string.walkthrough_to_finish_title),
                    view.getString(R.string.walkthrough_to_finish_body),
                    view.getString(R.string.walkthrough_to_finish_btn_white),
                    DialogDismissClickListener(view, walkthroughBuilder),
                    view.getString(R.string.walkthrough_to_finish_btn_purple),
                    DialogConfirmClickListener(view, walkthroughBuilder),
                    true,
                    0,
                    view.getResources().getDimensionPixelOffset(R.dimen.walkthrough_tap_here_size) / 2
            )
        }
    }

    /**
     * Edits the members of the given wave through rideUseCase. The wave must be non-null and its
     * validWaveMemberUsers must be an ArrayList, or the cast throws. Progress is shown first.
     * Success tracks the edit and posts WaveActionTask code 1, failure posts PresenterErrorTask
     * code 1, and both go to the main looper.
     */
    fun createWave(wave: Wave?, users: List<User>, eventId: String?)
    {
        view.showProgress()

        val added = wave!!.validWaveMemberUsers as ArrayList<User>
        rideUseCase.editMembers(wave.safeId(), eventId, users, added, object : ResultCallback<Wave> {
            override fun onSuccess(rideEdit: Wave) {
                settings.track("MEMBERS_EDITED")
                Handler(context.getMainLooper()).post(WaveActionTask(this@MapPresenter, rideEdit, 1))
            }

            override fun onFailure(throwable: Throwable) {
                Handler(context.getMainLooper()).post(PresenterErrorTask(this@MapPresenter, throwable, 1))
            }
        })
    }

    fun hasMeetingPoint(): Boolean {
        return wave?.getMeetingPoint() != null
    }

    /**
     * Finds the first valid member whose user number equals the session number and returns that
     * member's status. Returns null when no member matches, and throws if no wave is loaded.
     */
    fun findOwnMemberStatus(): WaveMemberStatus? = wave!!.validWaveMembers.find {
            waveMember -> waveMember.user.msisdn == userSession.toSession().msisdn
    }?.waveMemberStatus

    /**
     * Checks the cached field first, then preferences. An empty stored value returns null and
     * leaves the field unset, so the next call reads preferences again.
     */
    fun getOwnMsisdn(): String? {
        if (!ownMsisdn.isNullOrEmpty()) {
            return ownMsisdn
        }

        val storedMsisdn = preferences.getOwnMsisdn()

        if (!storedMsisdn.isEmpty()) {
            settings.debug("MapPresenter", "Using as own user msisdn " + storedMsisdn)
            ownMsisdn = storedMsisdn
            return storedMsisdn
        }

        return null
    }

    fun loadWave(waveId: Long?) {
        // Without an explicit id it reads the wave_id fragment argument. Bundle.getLong yields 0
        // when that key is missing.
        val id = waveId ?: this.view.getArguments()!!.getLong("wave_id")

        // The first load runs without a progress indicator. Any later call shows progress and
        // refetches the same wave through fetchWave.
        if (wave == null) {
            this.waveUseCase.loadWaveAsync(id, WaveFetchCallback2(this, id))
        } else {
            this.view.showProgress()
            this.waveUseCase.fetchWave(id, WaveLoadSuccessCallback(this))
        }
    }

    /**
     * Requests the ETA from the last saved own location to the meeting-point marker, cached and
     * fetched under the current wave id. Success shows the text and starts periodic refresh;
     * failure shows the failure string.
     */
    fun requestEta(marker: Marker) {
        settings.track("MEETING_POINT_ETA_REQUESTED")
        val fetcher = etaUseCase
        val lastLocation = userSession.toSession().getLastLocation()
        val destination = GeoPoint(marker.getPosition().latitude, marker.getPosition().longitude, 0f)
        val id = waveId!!
        // Travel mode is "driving" when preferences.getLastRecognizedActivity() is 0, and "walking" for any other
        // value.
        val mode = if (preferences.getLastRecognizedActivity() == 0) "driving" else "walking"
        val callback = object : ResultCallback<ETA> {
            override fun onSuccess(eta: ETA) {
                val text = distanceFormatter.formatDistance(eta.distance) + ", " + durationFormatter.formatShortDate(eta.getDuration().toLong())
                showEta(text)
                scheduleEtaUpdates()
            }

            override fun onFailure(throwable: Throwable) {
                val text = getString(R.string.map_calculating_eta_failed)
                showEta(text)
            }
        }
        // A cached ETA is reused while it is less than 15 seconds old
        val cached = fetcher.api.getEtaByWaveId(id)
        if (cached != null) {
            // Example: an ETA cached at 10,000 ms is reused at 24,000 (age 14,000) but refetched
            // at 25,000 (age 15,000). A stale refetch is refused with WaveErrors(400) when either
            // end is exactly 0,0. A cache miss fetches without that check.
            if (fetcher.clock.currentTimeMillis() - cached.timestamp >= 15000L) {
                if (lastLocation.latitude == 0.0 && lastLocation.longitude == 0.0
                        || destination.latitude == 0.0 && destination.longitude == 0.0) {
                    callback.onFailure(WaveErrors(400))
                } else {
                    fetcher.fetchEta(lastLocation, destination, mode, null, id, callback)
                }
            } else {
                callback.onSuccess(cached)
            }
        } else {
            fetcher.fetchEta(lastLocation, destination, mode, null, id, callback)
        }
    }

    /**
     * Same flow as requestEta, but the cache and the fetch are keyed by the member's number, and
     * 0L is passed in place of a wave id. A null marker does nothing, not even tracking.
     */
    fun requestEtaFor(marker: Marker?, msisdn: String) {
        if (marker != null) {
            settings.track("MEMBER_ETA_REQUESTED")
            val fetcher = etaUseCase
            val lastLocation = userSession.toSession().getLastLocation()
            val destination = GeoPoint(marker.getPosition().latitude, marker.getPosition().longitude, 0f)
            val mode = if (preferences.getLastRecognizedActivity() == 0) "driving" else "walking"
            val callback = object : ResultCallback<ETA> {

                override fun onFailure(throwable: Throwable) {
                    val text = getString(R.string.map_calculating_eta_failed)
                    showEtaFor(msisdn, text)
                }

                override fun onSuccess(eta: ETA) {
                    val text = distanceFormatter.formatDistance(eta.distance) + ", " + durationFormatter.formatShortDate(eta.getDuration().toLong())
                    showEtaFor(msisdn, text)
                    scheduleEtaUpdates()
                }
            }
            // A cached ETA is reused while it is less than 15 seconds old
            val cached = fetcher.api.getEtaByMsisdn(msisdn)
            if (cached != null) {
                if (fetcher.clock.currentTimeMillis() - cached.timestamp >= 15000L) {
                    if (lastLocation.latitude == 0.0 && lastLocation.longitude == 0.0
                            || destination.latitude == 0.0 && destination.longitude == 0.0) {
                        callback.onFailure(WaveErrors(400))
                    } else {
                        fetcher.fetchEta(lastLocation, destination, mode, msisdn, 0L, callback)
                    }
                } else {
                    callback.onSuccess(cached)
                }
            } else {
                fetcher.fetchEta(lastLocation, destination, mode, msisdn, 0L, callback)
            }
        }
    }

    /**
     * Runs 800 ms later on the main looper. The marker is looked up when the runnable runs, so one
     * removed in the meantime is skipped. Setting tracker.selectedMarkerId before showInfoWindow
     * tells the info window adapter which marker is open.
     */
    private fun showEta(eta: String) {
        val runnable = Runnable {
            val marker = markerManager.meetingPointMarker
            if (marker != null) {
                tracker.selectedMarkerId = marker.id
                marker.snippet = eta
                marker.showInfoWindow()
            }
        }
        Handler(Looper.getMainLooper()).postDelayed(runnable, 800)
        settings.debug("MapPresenter", "ETA " + eta)
    }

    private fun showEtaFor(msisdn: String, eta: String) {
        val runnable = Runnable {
            // Looked up by number at run time. A member whose marker is gone by then gets no info
            // window.
            val marker = markerManager.markers[msisdn]
            if (marker != null) {
                tracker.selectedMarkerId = marker.id
                marker.snippet = eta
                marker.showInfoWindow()
            }
        }
        Handler(Looper.getMainLooper()).postDelayed(runnable, 800L)
        settings.debug("MapPresenter", "ETA " + eta)
    }

    /**
     * Queues one WaveMapTask code 0, 15 seconds ahead on etaHandler. Calls made while etaUpdating
     * is true do nothing.
     */
    private fun scheduleEtaUpdates() {
        if (!etaUpdating) {
            etaUpdating = true
            settings.debug("MapPresenter", "Start Updating ETAs")
            if (etaRunnable == null) {
                etaRunnable = WaveMapTask(this, 0)
            }
            etaHandler.postDelayed(etaRunnable!!, 15000L)
        }
    }

    /**
     * Posts PresenterErrorTask code 2 to the main looper, so it may be called from any thread.
     */
    fun showError(throwable: Throwable) {
        Handler(context.getMainLooper()).post(
                PresenterErrorTask(this, throwable, 2))
    }

    /**
     * Each marker is removed from the map before the collections are cleared, because clearing the
     * maps alone would leave the markers drawn. selectedMsisdns and memberStates are left as they
     * are.
     */
    fun clearMarkers() {
        val manager = markerManager
        for (marker in manager.markers.values) {
            marker!!.remove()
        }
        val selected = manager.meetingPointMarker
        if (selected != null) {
            selected!!.remove()
            manager.meetingPointMarker = null
        }
        manager.meetingPoint = null
        manager.markers.clear()
        manager.users.clear()
    }

    /**
     * Needs a loaded wave, since it unwraps wave with !!.
     */
    fun sendWakeUp() {
        // No wake-ups are sent for a wave that isWendyWave reports true for the stored own user id.
        if (!wave!!.isWendyWave(preferences.getOwnUserId())) {
            settings.debug("MapPresenter", "Send wakeUp")

            val useCase = wakeUpUseCase
            val safeId = wave!!.safeId()
            // The wake-up request runs on a new thread. A negative id is only logged.
            if (safeId >= 0L) {
                Thread(WakeUpTask(useCase, safeId)).start()
            } else {
                useCase.logger.error("SendWakeUpUseCase", "Bad id " + safeId, null)
            }

            if (wakeUpRunnable == null) {
                wakeUpRunnable = WaveMapTask(this, 1)
            }
            // Any pending wake-up task is cancelled before the next one is queued 50 seconds
            // ahead, so repeated calls leave exactly one pending.
            wakeUpHandler.removeCallbacks(wakeUpRunnable!!)
            wakeUpHandler.postDelayed(wakeUpRunnable!!, 50000L);
        }
    }

    fun notifyMapChanged() {
        // Posts WaveMapTask code 4 to the main looper.
        Handler(context.getMainLooper()).post(WaveMapTask(this, 4))
    }

    /**
     * Draws or moves one member's marker, then may refit the camera to keep all markers in view.
     * Calls for numbers not in state 3 are dropped. Everything else runs as one block posted
     * through MainThreadExecutor.post2.
     */
    fun updateUserPosition(userMsisdn: String, userPosition: GeoPoint?, snippet: String?) {
        settings.debug("MapPresenter", "updateUserPosition " + userMsisdn + " " + userPosition)

        if (memberStates[userMsisdn] == 3) MainThreadExecutor.post2 {
                    val finalMap = map
                    val manager = markerManager
                    val selected = selectedMsisdn != null && selectedMsisdn == userMsisdn
                    val hasDeviceRotation = mapSettings.sensorsReady
                    if (finalMap != null) {
                        // The presenter's map and the marker manager's map are checked separately.
                        // With only the presenter's map set, nothing is drawn, but applyPosition
                        // and the camera check still run.
                        if (manager.map == null) {
                            manager.logger.warn("MarkerHelper", "Map null attempting to put marker for " + userMsisdn + " at " + userPosition, null)
                        } else {
                            if (userPosition != null) {
                                if (manager.markers[userMsisdn] == null) {
                                    // If a marker does not exist for the user, create one
                                    val user = manager.userRepository.getUser(userMsisdn) // Fetch the user

                                    if (user != null) {
                                        manager.users[userMsisdn] = user

                                        // Set the default marker icon
                                        var icon: BitmapDescriptor? = null
                                        // The own marker's icon depends on whether rotation
                                        // sensors are ready. Other members get a bitmap from
                                        // createIcon.
                                        if (userMsisdn == manager.ownMsisdn) {
                                            icon = if (hasDeviceRotation) {
                                                BitmapDescriptorFactory.fromResource(R.drawable.ic_own_map_marker)
                                            } else {
                                                BitmapDescriptorFactory.fromResource(R.drawable.ic_own_map_marker_no_rotation)
                                            }
                                        } else {
                                            val iconBitmap = manager.createIcon(null)
                                            icon = BitmapDescriptorFactory.fromBitmap(iconBitmap)
                                        }

                                        // The own marker is anchored at its centre; other markers
                                        // are anchored at the bottom middle of their icon. It is
                                        // shown with the localized you label; others show their
                                        // nickname.
                                        manager.markers[user!!.getMsisdn()] = manager.map!!.addMarker(MarkerOptions()
                                                .position(LatLng(userPosition.latitude, userPosition.longitude))
                                                .title(if (manager.ownMsisdn == userMsisdn) manager.resources.getString(R.string.map_marker_you) else user!!.getNickname())
                                                .snippet(snippet)
                                                .anchor(0.5f, if (userMsisdn == manager!!.ownMsisdn) 0.5f else 1f)
                                                .zIndex(0f)
                                                .icon(icon))
                                        // The tag stores the member's number and an expanded flag
                                        // that starts as false.
                                        val b = Bundle()
                                        b.putBoolean("marker_is_expanded", false) //marker info window is NOT expanded by default
                                        b.putString("msisdn", userMsisdn)
                                        manager.markers[user!!.getMsisdn()]!!.setTag(b)

                                        // The map's click listener is replaced each time a marker
                                        // is created, always with the manager's callback and own
                                        // number.
                                        manager.map!!.setOnMarkerClickListener(MarkerClickListener(manager.markerClickCallback,
                                                manager.ownMsisdn))
                                    }
                                } else {
                                    // If marker already exists, update its position
                                    manager.markers[userMsisdn]!!.snippet = snippet

                                    val markerA = manager.markers[userMsisdn]!!
                                    val finalPosition = LatLng(userPosition.latitude, userPosition.longitude)

                                    // The marker is animated from its current place to the new one
                                    // over 1000 ms. The evaluator is given the manager and its
                                    // current projection, and the block is synchronized on the
                                    // manager.
                                    val projection = manager.projection
                                    synchronized(manager) {
                                        val evaluator = LatLngEvaluator(manager, projection)
                                        val `object`: ObjectAnimator = ObjectAnimator.ofObject(markerA,
                                                Property.of(Marker::class.java, LatLng::class.java, "position"),
                                                evaluator as android.animation.TypeEvaluator<LatLng>,
                                                finalPosition)
                                        `object`.setDuration(1000)
                                        `object`.start()
                                    }
                                }
                            }
                            // Runs on every update with a map, including a null position and a
                            // newly created marker, and passes whether this member is the selected
                            // one.
                            manager.applyPosition(userMsisdn, userPosition, selected)
                        }

                        // Move the camera when a marker is outside the visible region
                        if (autoFollow) {
                            val markers = ArrayList<Marker>()
                            markers.addAll(manager.markers.values)
                            if (manager.meetingPointMarker != null) markers.add(manager.meetingPointMarker!!)

                            // The panel state is passed to fitMarkers along with the markers.
                            val collapse = view.isPanelCollapsed();
                            val visiblePoints = finalMap.projection.visibleRegion.latLngBounds
                            // all() is true for an empty list, so with no markers the camera is
                            // left alone.
                            val areVisible = markers.all { visiblePoints.contains(it.position) }

                            // Refits only when at least one marker, the meeting point included,
                            // lies outside the visible bounds.
                            if (!areVisible) cameraController.fitMarkers(finalMap, markers, collapse)
                        }
                    } else {
                        settings.error("MapPresenter", "Tried to update " + userMsisdn + " marker but google map is null", null)
                        // Runs only for the own number with both a position and a snippet, and
                        // then at most once, because the flag is set before the overwrite.
                        if (!firebaseOverwritten
                            && userMsisdn == getOwnMsisdn() && userPosition != null && snippet != null) {
                            firebaseOverwritten = true
                            val userId = userSession.toSession().id
                            settings.debug("MapPresenter", "Overwriting once firebase user " + userId)
                            firebaseClient.overwriteUser(userId, userMsisdn, userPosition, snippet)
                        }
                    }
                }
    }

    /**
     * Saves a named meeting point at the given coordinates through meetingPointUseCase, with zero
     * accuracy. Without a loaded wave it shows WaveErrors(569) instead.
     */
    fun setMeetingPoint(name: String, loc: LatLng) {
        view.showProgress()

        val meetingPoint = MeetingPoint(name, GeoPoint(loc.latitude, loc.longitude, 0.0f))
        if (wave != null) {
            meetingPointUseCase.createWave(wave?.safeId()!!, meetingPoint, object : ResultCallback<Wave> {
                override fun onSuccess(wave: Wave) {
                    // The tracked event follows the returned wave, so a response with no meeting
                    // point counts as removed.
                    if (wave.getMeetingPoint() == null) {
                        settings.track("MEETING_POINT_REMOVED")
                    } else {
                        settings.track("MEETING_POINT_SET")
                    }

                    // Reloading through onWaveLoaded refreshes member states and also sends a
                    // wake-up, before the broadcast goes out.
                    onWaveLoaded(wave)

                    val is2 = Intent("com.obvovo.realtime.MEETING_POINT_MODIFICATION")
                    is2.putExtra("wave_reference_id", wave.waveReferenceId)
                    is2.putExtra("meeting_point", meetingPoint)
                    // setPackage restricts delivery to receivers in this app's own package.
                    is2.setPackage((model as BaseNavigatorActivity).packageName)
                    (model as BaseNavigatorActivity).sendBroadcast(is2)
                }

                override fun onFailure(throwable: Throwable) {
                    showError(throwable)
                }

            })
        } else {
            showError(WaveErrors(569))
        }
    }

    /**
     * Stores the wave and its id and copies each member's state into memberStates. Numbers missing
     * from the new list keep their old state. It then sends a wake-up and runs WaveRefreshAction
     * once HasWaveCheck passes, under the loadWaveSuccess key.
     */
    fun onWaveLoaded(wave: Wave) {
        this.wave = wave
        this.waveId = this.wave?.id
        val members = this.wave!!.getWaveMembers()
        if (members != null && members.size > 0) {
            for (value in members) {
                val msisdn = value.getUser().getMsisdn()
                memberStates[msisdn] = value.getState()
            }
        }

        sendWakeUp()
        MainThreadExecutor.runWhenTrueOrWait("loadWaveSuccess", HasWaveCheck(this),
                WaveRefreshAction(this))
    }

    /**
     * Marker selection events from markerManager, keyed by member number.
     */
    interface SelectionListener {
        fun onSelected(id: String)
        fun onDeselected()
    }
}
