// Stand-in for Google Maps, a renderer (com.google.android.gms:play-services-maps is served, but
// its map is drawn by Google Play services on the device). Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, worked out against the map when it is applied. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The fit is computed here with a flat Web Mercator projection and GoogleMap's fixed zoom
     * range; Play services computes it itself, with zoom limits that vary by map type and place.
     */
    CameraPosition apply(GoogleMap map) {
        CameraPosition current = map.getCameraPosition();
        if (bounds == null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        int width = map.width() - map.paddingLeft - map.paddingRight;
        int height = map.height() - map.paddingTop - map.paddingBottom;
        if (map.width() <= 0 || map.height() <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                    + " Most likely, layout has not yet occured for the map view.");
        }
        double fitWidth = Math.max(1, width - 2 * padding);
        double fitHeight = Math.max(1, height - 2 * padding);
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) east += 1.0d;
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double spanX = Math.max(east - west, 1e-12);
        double spanY = Math.max(south - north, 1e-12);
        double zoomX = Math.log(fitWidth / (spanX * Projection.TILE)) / Math.log(2);
        double zoomY = Math.log(fitHeight / (spanY * Projection.TILE)) / Math.log(2);
        float fitted = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng center = Projection.toLatLng((west + east) / 2.0d, (north + south) / 2.0d);
        return new CameraPosition(center, fitted, 0f, 0f);
    }
}
