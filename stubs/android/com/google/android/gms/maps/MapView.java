// Stand-in for Google Maps, a renderer (com.google.android.gms:play-services-maps is served, but
// its map is drawn by Google Play services on the device). Only the members the app calls.
// A FrameLayout that holds a GoogleMap stand-in and draws a plain background, one dot per
// marker; taps and long presses go to the map's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // Only taps and long presses are detected; there is no pan or pinch handling, unlike the
        // real view, so touch never reaches performGestureMove.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.performClick(at(e));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.performLongClick(at(e));
            }
        });
    }

    private LatLng at(MotionEvent e) {
        return map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
    }

    /** The map is handed over on the main thread once onCreate has run. */
    public void getMapAsync(OnMapReadyCallback callback) {
        synchronized (pending) {
            pending.add(callback);
        }
        if (created) deliver();
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks;
                synchronized (pending) {
                    callbacks = new ArrayList<>(pending);
                    pending.clear();
                }
                for (OnMapReadyCallback callback : callbacks) callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("map_camera_lat")) {
            map.setMapType(savedInstanceState.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    savedInstanceState.getDouble("map_camera_lat"), savedInstanceState.getDouble("map_camera_lng")),
                    savedInstanceState.getFloat("map_camera_zoom")));
        }
        created = true;
        deliver();
    }

    /**
     * onStart, onResume, onPause, onStop and onLowMemory do nothing here; the real view forwards
     * them to the map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        created = false;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putInt("map_type", map.getMapType());
        outState.putDouble("map_camera_lat", camera.target.latitude);
        outState.putDouble("map_camera_lng", camera.target.longitude);
        outState.putFloat("map_camera_zoom", camera.zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int background;
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_NONE:
                background = Color.WHITE;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                background = Color.rgb(0x3B, 0x4A, 0x3A);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                background = Color.rgb(0xDD, 0xE3, 0xCC);
                break;
            default:
                // A set style only switches to one fixed dark color, whatever it holds; no tiles
                // or roads are drawn, unlike the real map.
                background = map.getMapStyle() != null ? Color.rgb(0x1D, 0x2C, 0x4D) : Color.rgb(0xEA, 0xE6, 0xDF);
        }
        canvas.drawColor(background);
        Projection projection = map.getProjection();
        float radius = 6f * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            paint.setColor(marker.isInfoWindowShown() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xD3, 0x2F, 0x2F));
            canvas.drawCircle(p.x, p.y, radius, paint);
        }
    }
}
