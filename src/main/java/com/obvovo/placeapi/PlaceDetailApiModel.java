/*
 * The result object of a detail reply, carrying its geometry.
 */
package com.obvovo.placeapi;

public class PlaceDetailApiModel {
    private GeometryPlaceApiModel geometry;

    public GeometryPlaceApiModel getGeometry() {
        return geometry;
    }
}
