/*
 * Draws a group session's meeting point and participant markers on a Google map hosted in a child
 * SupportMapFragment, and reports meeting-point edits to the hosting activity. The map arrives
 * asynchronously: getMap requests it until onMapReady stores it, so methods that need it return
 * early or report an error while it is null. reload walks the session's own contact and then its
 * contacts, creating, moving or removing UserMarker entries in userMarkers and giving consecutive
 * indices to the shown ones, then fits the camera if auto-zoom is still on. Any touch, map click
 * or marker click turns auto-zoom off. Long presses and marker drags pass a new meeting point to
 * the listener instead of drawing it here.
 */
package com.obvovo.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvovo.MapActivity;
import com.obvovo.R;
import com.obvovo.data.Contact;
import com.obvovo.data.Wave;
import com.obvovo.map.marker.infowindow.UserInfoWindowAdapter;
import com.obvovo.map.marker.UserMarker;
import com.obvovo.model.LatLng2;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.DurationFormatter;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.ZoomCalculator;
import com.obvovo.widget.TouchableWrapper;

import java.util.ArrayList;
import java.util.List;

public class WaveMapFragment extends Fragment implements  OnMapReadyCallback {

    private static final String TAG = "WaveMapFragment";

    /**
     * Created once in onMapReady and reused; showMeetingPoint passes it the meeting marker's id,
     * which works because that method only adds a marker once the map, and so this adapter,
     * exists.
     */
    private UserInfoWindowAdapter infoWindowAdapter;
    /**
     * Callback interface for the hosting Activity to implement.
     */
    private WaveMapListener listener;

    /**
     * Null when no meeting point is drawn; click listeners compare marker ids against it to tell
     * it apart from user markers.
     */
    private Marker     meetingMarker;
    /**
     * Null until onMapReady runs.
     */
    private GoogleMap  googleMap;

    /**
     * Follows onResume and onPause and is passed to UserMarker.setPosition whenever a marker is
     * moved.
     */
    private boolean resumed   = true;
    /**
     * Starts true and only disableAutoZoom changes it; nothing in this class sets it back, so once
     * false reload never zooms again.
     */
    private boolean autoZoom  = true;

    /**
     * setSession ignores null, and reload and updateUserMarker dereference this, so a session must
     * be set before the first reload.
     */
    private Wave session;

    /**
     * Set by getMap from the child fragment manager; getMapWidth and getMapHeight read it and need
     * it non-null.
     */
    private SupportMapFragment mapFragment;
    /**
     * Assigned in onCreateView and used in onStart, so onStart relies on the view having been
     * created.
     */
    TouchableWrapper touchWrapper;
    /**
     * Running index for one reload pass, reset to 0 at the start and advanced only for contacts
     * that stay shown. Example: own contact visible, contact A hidden, contact B visible gives
     * indices 0 and 1.
     */
    private int nextIndex = 0;

    /**
     * At most one entry per contact id while markers are only added for ids that findUserMarker
     * did not find.
     */
    private List<UserMarker> userMarkers = new ArrayList<>();

    /**
     * Re-draws the entire map.
     */
    public void reload() {

        // The meeting point is drawn first so zoomToEverything below can include it in the bounds.
        refreshMeetingPoint();

        // Find out which users to show and if their info is new
        this.nextIndex = 0 ;
        // The own contact is handled before the others, so when shown it always takes index 0.
        updateUserMarker(getContext(), session.getMe());
        for (Contact user : session.getContacts()) {
           updateUserMarker(getActivity(), user);
        }

        // Skipped once the user has touched or clicked the map.
        if (autoZoom) {
            zoomToEverything(true);
        }
    }

    /**
     * A null argument leaves the previous session in place.
     */
    public void setSession(Wave session) {
        if (session != null) {
            this.session = session;
        }
    }

    /**
     * Linear search by contact id; returns null when the contact has no marker.
     */
    private UserMarker findUserMarker(String username) {
        for (UserMarker u : userMarkers) {
            if (u.getContactId().equals(username)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Brings one contact's marker in line with its state: a contact that is not hidden and that
     * the session reports visible gets a marker created or updated and takes the next index,
     * otherwise any existing marker is dropped from the list and released. A null contact is
     * skipped without using an index.
     */
    private void updateUserMarker(Context ctx, Contact user) {
        if (user == null) return;

        boolean isHidden  = user.isHidden();
        boolean isVisible = session.isContactVisible(user);

        UserMarker marker = findUserMarker(user.getId());
        if (!isHidden && isVisible) {
            if (marker == null) {
                createUserMarker(user, nextIndex);
            } else {
                // The index is refreshed even when the location below is rejected, so ordering
                // follows the current pass.
                marker.setIndex(nextIndex);

                // If the marker has more recent location info than the new location, leave it
                if (marker.getTime() > user.getTime() ) {
                    // Example: marker time 5000 and contact time 3000 give an oldness of 2000; the
                    // update is only logged and the marker keeps its position.
                    long oldness = marker.getTime() - user.getTime();
                    Logger.debug(TAG, "Rejecting new location of '" + user.getName() + "' because the time is older (by " + DurationFormatter.format(oldness, ctx, true, true) + ").");
                } else {
                    // Position, accuracy and time are set together so the stored time always
                    // matches the shown location; an equal time is accepted.
                    marker.setPosition(user.getLocation().getLatitude(), user.getLocation().getLongitude(), resumed);
                    marker.setAccuracy(user.getLocation().getAccuracy());
                    marker.setTime(user.getTime());
                    marker.refresh();
                    // Showing an already open info window again makes it reflect the refreshed
                    // marker.
                    if (marker.getMarker() != null && marker.getMarker().isInfoWindowShown()) {
                        marker.getMarker().showInfoWindow();
                    }
                }
            }
            // Only shown contacts advance the index, so hidden ones leave no gaps.
            nextIndex++;
        } else {
            if (marker != null) {
                // Removed from the list before release so later lookups and zoom bounds no longer
                // see it.
                userMarkers.remove(marker);
                marker.release();
            }
        }
    }

    /**
     * Builds a marker at the contact's current location with the given index, labelled with the
     * localized "me" string for the own contact and the contact's name otherwise, adds it to
     * userMarkers and returns it after the icon step.
     */
    private UserMarker createUserMarker(Contact contact, int index) {
        String displayName;
        if ( contact.isMe()) {
            displayName = getResources().getString(R.string.me);
        } else {
            displayName = contact.getName();
        }
        Logger.debug(TAG, "Creating new marker for username '" + displayName + "' with index " + index);

        UserMarker marker = new UserMarker(getMap(),
                                           contact.getId(),
                                           displayName,
                                           contact.getLocation().getLatitude(),
                                           contact.getLocation().getLongitude(),
                                           contact.getLocation().getAccuracy(),
                                           index,
                                           getActivity());
            // Stored so that later updates carrying an older time are rejected in
            // updateUserMarker.
            marker.setTime(contact.getTime());



        userMarkers.add(marker);
        return refreshMarkerIcon(marker);
    }

    /**
     * focusUser and selectUser both delegate to moveCameraToUser and behave the same.
     */
    public void focusUser(Contact user) {
        moveCameraToUser(user);
    }

    public void selectUser(Contact user) {
        moveCameraToUser(user);
    }

    /**
     * Opens the contact's info window and animates the camera to its marker; does nothing when the
     * map is not ready or the contact has no marker.
     */
    private void moveCameraToUser(Contact contact) {
        if (getMap() == null) {
            return;
        }
        UserMarker userMarker = findUserMarker(contact.getId());
        if (userMarker == null) {
            Logger.warn(TAG, "No marker found for '" + contact.getName() + "'");
            return;
        }

        Logger.debug(TAG, "Moving camera to user '" + contact.getName() + "'");
        userMarker.refresh();
        if (userMarker.getMarker() != null) {
            userMarker.getMarker().showInfoWindow();
        }
        // The camera never zooms out here: a current zoom of 12 becomes 17.5, while 19 stays 19.
        float zoom = Math.max(getMap().getCameraPosition().zoom, 17.5f);
        if (userMarker.getMarker() != null) {
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(userMarker.getMarker().getPosition(), zoom));
        }
    }

    /**
     * Sets the marker's icon to the value it already reports, then returns the same marker.
     */
    private UserMarker refreshMarkerIcon(UserMarker marker) {
        marker.setIcon(marker.getIcon());

        return marker;
    }

    /**
     * Returns the map once ready; before that it looks up the child map fragment, requests the map
     * asynchronously and returns null, so each early call issues another request.
     */
    public GoogleMap getMap() {
        if (googleMap == null) {
            mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }

        return googleMap;
    }

    /**
     * Has no effect before the map is ready.
     */
    public void useStandardMap() {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            Logger.debug(TAG, "Setting GoogleMap to standard");
        }
    }

    public void useSatelliteMap() {
        if (googleMap != null) {
            // Hybrid shows satellite imagery with labels.
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            Logger.debug(TAG, "Setting GoogleMap to satellite");
        }
    }

    /**
     * Measured size of the map view, 0 when the view does not exist or has not been measured yet.
     */
    private int getMapWidth() {
        return mapFragment.getView() != null ? mapFragment.getView().getMeasuredWidth() : 0;
    }

    private int getMapHeight() {
        return mapFragment.getView() != null ? mapFragment.getView().getMeasuredHeight() : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Starts the map request early; it needs the child map fragment from the layout.
        getMap();
        touchWrapper =  (TouchableWrapper) view.findViewById(R.id.touchable_wrapper);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A touch down turns off auto-zoom and collapses the host, which is cast to MapActivity.
        touchWrapper.setCallback(new TouchableWrapper.TouchListener() {
                @Override
                public void onTouchDown() {
                    disableAutoZoom();

                    ((MapActivity) getActivity()).setExpanded(false);
                }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (WaveMapListener) activity;
            // Registration happens during attach, before onCreateView, so the host may call into
            // the fragment before the map exists.
            listener.registerFragment(this);
        } catch (ClassCastException e) {
            Logger.error(TAG, "Activity " + activity.getClass().getSimpleName() + " must implement " + WaveMapListener.class.getSimpleName());
            // An AssertionError makes attaching to a host without the interface fail immediately.
            throw new AssertionError(e);
        }

        IntentFilter f = new IntentFilter("com.obvovo.action.SEND_USER_LOCATION");
                    f.addAction("com.obvovo.action.WAVE_MODIFIED");
        Logger.info(TAG, "Attached");
    }

    /**
     * Matches by map marker id, skipping entries without a map marker; returns null for markers
     * owned by no user, such as the meeting marker.
     */
    private UserMarker findMarkerByMarker(Marker marker) {
        for (UserMarker u : userMarkers) {
            if (u.getMarker() != null && u.getMarker().getId().equals(marker.getId())) {
                return u;
            }
        }

        return null;
    }

    /**
     * Redraws from the session currently held.
     */
    public void refreshMeetingPoint() {
        updateMeetingPoint(session);
    }

    /**
     * Take the meeting point from the session and draw it onto the map.
     *
     * @param s Session with a meeting point.
     */
    public void updateMeetingPoint(Wave s) {
        if (getMap() == null) {
            // A fresh exception is passed so the report carries a stack trace.
            ErrorReporter.report("Could not refresh the Meeting point because GoogleMap was null", "", new Exception(), TAG);
            return;
        }
        // A null session, or one without a meeting point, removes any drawn marker.
        if (s == null) {
             if (meetingMarker != null) {
                 removeMeetingPoint();
             }
        } else {
            LatLng2 meetingPoint = s.getMeetingPoint();

            if (meetingPoint == null && meetingMarker != null) {
                // Remove the marker from the map
                removeMeetingPoint();
            } else if (meetingPoint != null){
                // A non-null point is always passed on; showMeetingPoint decides between creating
                // and moving the marker.
                showMeetingPoint(meetingPoint.getLatitude(), meetingPoint.getLongitude(), s.getMeetingPointTitle());
            }
        }
    }

    /**
     * Requires a drawn meeting marker; the callers in this class check for null first.
     */
    public void removeMeetingPoint() {
        Logger.debug(TAG, "Removing meeting point");
        meetingMarker.remove();
        meetingMarker = null;
    }

    /**
     * Writes the point into the session, then either creates the marker with its click listener or
     * moves and relabels the existing one if anything changed.
     */
    public void showMeetingPoint(double latitude, double longitude, String infoText) {
        Logger.debug(TAG, "Refreshing meeting point");
        LatLng pos = new LatLng(latitude, longitude);

        // Sync the meeting point to the session
        if (session != null) {
            // The session is updated even when the map is not ready and no marker can be drawn.
            session.setMeetingPoint(new LatLng2(latitude, longitude));
            session.setMeetingPointTitle(infoText);
        }

        // Create the new meeting point marker
        if (meetingMarker == null && getMap() != null) {
            // Installed only when the meeting marker is created; clicks on other markers' info
            // windows are ignored.
            getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (meetingMarker != null && marker.getId().equals(meetingMarker.getId())) {
                        // If a user touches the meeting point's title, open Google Maps with a
                        // search for this location
                        String uri = "http://maps.google.com/maps?q=loc:" + marker.getPosition().latitude + "," + marker.getPosition().longitude + " (" + marker.getSnippet() + ")";
                        // Example: a marker at 52.5,13.4 with snippet "Cafe" yields the query
                        // loc:52.5,13.4 (Cafe) opened in a viewer for that URI.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        getActivity().startActivity(intent);
                    }
                }
            });

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_meeting_point);
            // Draggable so the drag listener set in onMapReady can report the dropped position.
            meetingMarker = getMap().addMarker(new MarkerOptions()
                    .draggable(true)
                    .position(pos)
                    .icon(icon)
                    .title(getString(R.string.meeting_point))
                    .snippet(infoText));
            // The adapter is told which marker id belongs to the meeting point.
            infoWindowAdapter.setMeetingPointId(meetingMarker.getId());
        }


        // Update the existing meeting marker
        else if (meetingMarker != null && (!meetingMarker.getPosition().equals(pos) || !TextUtils.equals(infoText, meetingMarker.getSnippet()))) {
            // Reached only when the position or snippet differs; TextUtils.equals treats two nulls
            // as equal, so a null title alone causes no update.
            meetingMarker.setPosition(pos);
            meetingMarker.setSnippet(infoText);
            // An open window is hidden after the change rather than left showing the previous
            // text.
            if (meetingMarker.isInfoWindowShown()) {
                meetingMarker.hideInfoWindow();
            }
        }
    }

    /**
     * Moves the camera to the meeting point.
     */
    public void centerOnMeetingPoint() {
        if (meetingMarker != null && getMap() != null) {
            // Fixed zoom of 17.5, animated over 1200 ms.
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(meetingMarker.getPosition(), 17.5f), 1200, null);
        }
    }

    /**
     * This method will stop the fragment from moving and zooming the map.
     * Call this method when the map has been zoomed by a user.
     */
    public void disableAutoZoom() {
        autoZoom = false;
    }

    /**
     * Fits the camera around every user marker that has a map marker, plus the session's meeting
     * point when asked; returns early when the map is not ready, nothing was included, or the map
     * view has no measured size.
     */
    public void zoomToEverything(boolean includeMeetingPoint) {
        if (getMap() == null) {
            ErrorReporter.report("zoomToEverything: GoogleMap is null", "", new Exception());
            return;
        }

        // Figure out which locations belong to this group session
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        boolean includedPosition = false;
        for (UserMarker u : userMarkers) {
            if (u.getMarker() != null) {
                boundsBuilder.include(u.getMarker().getPosition());
                includedPosition = true;
            }
        }
        // Add the meeting point to the zoom region
        if (includeMeetingPoint && session != null) {
            LatLng2 meetingPoint = session.getMeetingPoint();
            if (meetingPoint != null) {
                boundsBuilder.include(new LatLng(meetingPoint.getLatitude(),
                                                 meetingPoint.getLongitude()));
                includedPosition = true;
            }
        }
        // Ignore the call if no locations are known.
        if (!includedPosition) {
            // LatLngBounds.Builder.build throws when no point was included, so the method stops
            // here.
            return;
        }

        LatLngBounds bounds = boundsBuilder.build();

        //noinspection ConstantConditions
        int width  = getMapWidth();
        int height = getMapHeight();

        // Proceeds when at least one dimension is known.
        if (width != 0 || height != 0) {
            // The calculated zoom picks the camera move: 15 fits the bounds with 60 dp padding,
            // while 19 centres on the bounds at 17.5 instead.
            float zoomLevel = ZoomCalculator.calculateZoom(bounds, width, height);

            // Apply the zoom.
            CameraUpdate cu;
            // Ensure that zooming won't make the camera move too close to user, show a slight padding
            if (zoomLevel <= 17.5f) {
                // Set a padding around the whole thing (making the zoom level lower than possible).
                cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) AppUtils.dpToPx(60, getContext()));
                getMap().animateCamera(cu, 1200, null);
            }
            else {
                // Cap the zoom at 17.5 around the centre of the markers

                cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17.5f);
                getMap().animateCamera(cu, 1200, null);
            }
        }
    }

    public Wave getSession() {
        return session;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marker moves after this point receive true.
        resumed = true;
        Logger.info(TAG, "Resumed");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marker moves while paused receive false.
        resumed = false;
        Logger.info(TAG, "Paused");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The right padding converts 0 dp, so all padding is zero.
        googleMap.setPadding(0, 0, (int) AppUtils.dpToPx(0, getContext()), 0);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        // Add listeners for user actions
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping any marker, including the meeting point, turns auto-zoom off.
                disableAutoZoom();
                if (meetingMarker == null || !meetingMarker.getId().equals(marker.getId())) {
                    UserMarker u = findMarkerByMarker(marker);
                    if (u != null) {
                        u.refresh();
                    }
                    Logger.debug(TAG, "Updating title of userMarker " + u);
                }

                // Always return false to leave the automatic behavior
                return false;
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                disableAutoZoom();
            }
        });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press only hands the coordinates to the listener; nothing is drawn here.
                listener.onMeetingPointChanged(latLng.latitude, latLng.longitude);
            }
        });

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The dragged marker is removed and the dropped position passed on, so the next
                // showMeetingPoint call creates a fresh marker.
                LatLng position = marker.getPosition();

                if (meetingMarker != null) {
                    removeMeetingPoint();
                }
                listener.onMeetingPointChanged(position.latitude, position.longitude);

            }
        });

        // Kept across map callbacks so the meeting point id set on it is not lost.
        if (infoWindowAdapter == null) {
            infoWindowAdapter = new UserInfoWindowAdapter(getActivity());
        }
        googleMap.setInfoWindowAdapter(infoWindowAdapter);

        // Stored last, so getMap keeps returning null until every listener and the adapter are
        // set.
        this.googleMap = googleMap;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface WaveMapListener {
        /**
         * Called from onAttach with this fragment.
         */
        void registerFragment(WaveMapFragment fragment);
        /**
         * Receives the coordinates of a long press or of a finished marker drag.
         */
        void onMeetingPointChanged(double latitude, double longitude);

    }
}
