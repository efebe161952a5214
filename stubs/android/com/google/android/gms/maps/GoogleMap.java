// Stand-in for Google Maps, a renderer (com.google.android.gms:play-services-maps is served, but
// its map is drawn by Google Play services on the device). Only the members the app calls.
// The map records its markers, camera, map type and style, and its MapView draws a plain
// background with a dot per marker. Camera moves apply at once.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed zoom limits here; on the real map the maximum varies with map type and location.
     */
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private final List<CameraPosition> cameraMoves = new ArrayList<>();
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    /** Redraws the map view (stand-in helper, called by Marker). */
    public void changed() {
        view.postInvalidate();
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        synchronized (markers) {
            markers.add(marker);
        }
        changed();
        return marker;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        synchronized (markers) {
            markers.remove(marker);
        }
        changed();
    }

    /** The markers now on the map (stand-in helper). */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return Collections.unmodifiableList(new ArrayList<>(markers));
        }
    }

    public void clear() {
        for (Marker marker : getMarkers()) marker.remove();
    }

    // ---- info windows ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow: builds the window the adapter gives (stand-in helper). */
    public void infoWindowShown(Marker marker) {
        for (Marker other : getMarkers()) {
            if (other != marker && other.isInfoWindowShown()) other.hideInfoWindow();
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter, or both methods giving null, no window is kept, where the real map
        // shows its default title and snippet window.
        infoWindow = window;
        changed();
    }

    /** Called by Marker.hideInfoWindow (stand-in helper). */
    public void infoWindowHidden(Marker marker) {
        infoWindow = null;
        changed();
    }

    /** The view the adapter built for the shown info window, if any (stand-in helper). */
    public View getInfoWindowView() {
        return infoWindow;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    /**
     * Duration is ignored: the move applies at once and onFinish runs before return, while the
     * real map animates and calls back later or calls onCancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        applyCamera(update, callback);
    }

    private void applyCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.apply(this);
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        camera = new CameraPosition(next.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        synchronized (cameraMoves) {
            cameraMoves.add(camera);
        }
        changed();
        if (callback != null) callback.onFinish();
    }

    /** Every camera position set so far, oldest first (stand-in helper). */
    public List<CameraPosition> getCameraMoves() {
        synchronized (cameraMoves) {
            return new ArrayList<>(cameraMoves);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, Math.max(1, width()), Math.max(1, height()));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- type and style ----

    public void setMapType(int type) {
        this.mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    private boolean trafficEnabled;

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
        changed();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * The style is neither parsed nor checked and true is always returned; the real map returns
     * false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        changed();
        return true;
    }

    /** The style last set, or null (stand-in helper). */
    public MapStyleOptions getMapStyle() {
        return style;
    }

    // ---- listeners ----

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    // ---- user input, from MapView's touch handling or from tests (stand-in helpers) ----

    /** A tap on the map: on a marker it goes to the marker listener, else to the map listener. */
    public void performClick(LatLng point) {
        Marker hit = markerAt(point);
        if (hit != null) {
            performMarkerClick(hit);
            return;
        }
        for (Marker marker : getMarkers()) {
            if (marker.isInfoWindowShown()) marker.hideInfoWindow();
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    public void performLongClick(LatLng point) {
        Marker hit = markerAt(point);
        if (hit != null && hit.isDraggable()) {
            performMarkerDrag(hit, point);
            return;
        }
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(point);
    }

    /** As the real map: a listener returning false lets the map show the info window and center. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        // The centering move reports REASON_DEVELOPER_ANIMATION here; the real map reports
        // REASON_API_ANIMATION for camera moves caused by marker clicks.
        applyCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom), null);
    }

    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /** Drags a draggable marker to a new position. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable()) return;
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragStart(marker);
        // The drag jumps straight to the end point with a single onMarkerDrag call; the real map
        // calls it repeatedly as the finger moves.
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** A user's pan or pinch. */
    public void performGestureMove(LatLng target, float zoom) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        // Tilt and bearing reset to 0 here, while a real pan or pinch keeps them.
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0f, 0f);
        changed();
    }

    private Marker markerAt(LatLng point) {
        Projection projection = getProjection();
        android.graphics.Point tap = projection.toScreenLocation(point);
        // Any marker within a 24dp square of the tap counts, the last added winning; the real map
        // tests the icon's bounds.
        float slop = 24f * view.getResources().getDisplayMetrics().density;
        Marker best = null;
        for (Marker marker : getMarkers()) {
            android.graphics.Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - tap.x) <= slop && Math.abs(p.y - tap.y) <= slop) best = marker;
        }
        return best;
    }
}
