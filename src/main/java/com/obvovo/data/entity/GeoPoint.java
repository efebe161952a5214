package com.obvovo.data.entity;

import java.io.Serializable;

/**
 * A position (latitude, longitude) with its accuracy radius in metres. Written for the callers
 * (entities, DB mappers, map and location code); the field names are its JSON names.
 */
public class GeoPoint implements Serializable {
    private double latitude;
    private double longitude;
    private float radius;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
