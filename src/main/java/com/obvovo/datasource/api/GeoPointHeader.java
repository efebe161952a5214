/*
 * Groups a coordinate pair and a radius into one object; the constructor wraps longitude and
 * latitude in a nested value and keeps the radius beside it.
 */
package com.obvovo.datasource.api;

public class GeoPointHeader {

    private final GeoPointValue lat_lng;
    private final float radius;


    /**
     * Takes longitude before latitude and passes them on in that order, so swapped arguments are
     * not caught.
     */
    public GeoPointHeader(double longitude, double latitude, float radius) {
        lat_lng = new GeoPointValue(longitude, latitude);
        this.radius = radius;
    }

    /**
     * As a non-static inner class, each GeoPointValue keeps a reference to the GeoPointHeader that
     * created it.
     */
    class GeoPointValue {
        private final double longitude;
        private final double latitude;

        GeoPointValue(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

}
