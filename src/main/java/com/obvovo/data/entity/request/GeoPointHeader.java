/*
 * Holds a point and a radius, with the coordinates wrapped in an inner value object; all fields
 * are final and set only in the constructors.
 */
package com.obvovo.data.entity.request;

public class GeoPointHeader {

    private final GeoPointValue lat_lng;
    private final float radius;

    public GeoPointHeader(double latitude, double longitude, float radius) {
        // GeoPointValue takes longitude first, so the two values are passed swapped: (45.0, 9.0,
        // 100f) stores latitude 45.0 and longitude 9.0.
        this.lat_lng = new GeoPointValue(longitude, latitude);
        this.radius = radius;
    }

    public class GeoPointValue {
        private final double longitude;
        private final double latitude;

        public GeoPointValue(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }
}
