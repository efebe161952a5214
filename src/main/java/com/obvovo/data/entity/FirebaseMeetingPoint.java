package com.obvovo.data.entity;

/**
 * A wave's meeting point as kept in the Realtime Database under waves/&lt;wave node&gt;/meetingPoint.
 * Firebase needs the no-arg constructor and maps the public fields by name.
 */
public class FirebaseMeetingPoint implements BaseEntity {
    public String placeId;
    public double latitude;
    public double longitude;
    public float radius;

    public FirebaseMeetingPoint() {
    }

    public FirebaseMeetingPoint(String placeId, double latitude, double longitude, float radius) {
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
}
