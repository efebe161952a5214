/*
 * Latitude and longitude read from a place's geometry.
 */
package com.obvovo.placeapi;

public class GeoPointPlaceApiModel {
    private double lng;
    private double lat;

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}
