/*
 * Geometry block of a place detail reply, wrapping its point.
 */
package com.obvovo.placeapi;

public class GeometryPlaceApiModel {
    GeoPointPlaceApiModel location;

    public GeoPointPlaceApiModel getLocation() {
        return location;
    }
}
