/*
 * Holds a route estimate between an origin and a destination GeoPoint: duration, distance and a
 * geometry string, plus an optional phone number, wave id and timestamp tying it to a user and
 * wave. The short constructor suits a bare route result, and the long one attaches it to a user
 * and wave. All fields can be changed through setters afterwards.
 */
package com.obvovo.data.entity;

public class ETA implements BaseEntity  {
    private String geometry, msisdn;
    private GeoPoint origin, destination;
    private double duration, distance;
    private long waveId, timestamp;

    /**
     * Leaves msisdn null and waveId and timestamp at 0, so callers that need them must set them
     * through setters.
     */
    public ETA(GeoPoint origin, GeoPoint destination, double duration, double distance, String geometry) {
        this.origin = origin;
        this.destination = destination;
        this.duration = duration;
        this.distance = distance;
        this.geometry = geometry;
    }

    /**
     * Fills every field, tying the route to a phone number, a wave and a moment given as a long.
     */
    public ETA(GeoPoint origin, GeoPoint destination, double duration, double distance, String geometry, String msisdn, long waveId, long timestamp) {
        this.origin = origin;
        this.destination = destination;
        this.duration = duration;
        this.distance = distance;
        this.geometry = geometry;
        this.msisdn = msisdn;
        this.waveId = waveId;
        this.timestamp = timestamp;
    }

    public GeoPoint getDestination() {
        return destination;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public String getGeometry() {
        return geometry;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getWaveId() {
        return waveId;
    }

    public void setDestination(GeoPoint destination) {
        this.destination = destination;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setOrigin(GeoPoint origin) {
        this.origin = origin;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWaveId(long waveId) {
        this.waveId = waveId;
    }

    @Override
    public String toString() {
        // Reads the coordinates of origin and destination directly, so both must be non-null
        // before printing; msisdn, waveId and timestamp are not printed.
        return "ETA{\n" +
                "origin=[" + origin.getLatitude() + ", " + origin.getLongitude() + "]\n" +
                ", destination=[" + destination.getLatitude() + ", " + destination.getLongitude() + "]\n" +
                ", duration=" + duration + "\n" +
                ", distance=" + distance + "\n" +
                ", geometry='" + geometry + '\'' + "\n" +
                '}';
    }
}
