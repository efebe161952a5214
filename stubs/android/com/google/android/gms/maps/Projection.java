// Stand-in for Google Maps, a renderer (com.google.android.gms:play-services-maps is served, but
// its map is drawn by Google Play services on the device). Only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator projection of the map's current camera onto its view (no tilt or bearing). */
public final class Projection {
    static final double TILE = 256.0d;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** 0..1 across the world from longitude -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0d) / 360.0d;
    }

    /** 0..1 down the world from the north edge of the Mercator square. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878d, Math.min(85.05112878d, latitude))));
        return 0.5d - Math.log((1.0d + sin) / (1.0d - sin)) / (4.0d * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double lng = x * 360.0d - 180.0d;
        double n = Math.PI - 2.0d * Math.PI * y;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    private double scale() {
        return TILE * Math.pow(2.0d, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double s = scale();
        double dx = (worldX(location.longitude) - worldX(camera.target.longitude));
        if (dx > 0.5d) dx -= 1.0d;
        if (dx < -0.5d) dx += 1.0d;
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0d + dx * s), (int) Math.round(height / 2.0d + dy * s));
    }

    public LatLng fromScreenLocation(Point point) {
        double s = scale();
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0d) / s;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0d) / s;
        return toLatLng(((x % 1.0d) + 1.0d) % 1.0d, Math.max(0.0d, Math.min(1.0d, y)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds = LatLngBounds.builder().include(farLeft).include(farRight)
                .include(nearLeft).include(nearRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
