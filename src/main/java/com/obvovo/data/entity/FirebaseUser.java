/*
 * Carries a user's location (latitude, longitude, radius), phone number, tokens, nickname and
 * platform tag for storage in Firebase. Two instances are equal when their msisdn matches, so a
 * set or map keeps one entry per phone number. The so field defaults to "android" unless it is
 * changed through setSo or by deserialization.
 */
package com.obvovo.data.entity;

/**
 * Note that every field should be public so that Firebase can write and de-serialize it.
 */
public class FirebaseUser implements BaseEntity {

    public double latitude, longitude;
    /**
     * The so value is set in the field declaration, so both constructors leave it as "android".
     */
    public String msisdn, timestamp, pushToken, nickname, so = "android", apiToken;
    public float radius;

    /**
     * Firebase's object mapping needs a no-argument constructor to build instances before filling
     * their fields.
     */
    public FirebaseUser() {
    }

    public FirebaseUser(String msisdn, double latitude, double longitude, float radius, String timestamp, String pushToken, String nickname, String apiToken) {
        this.msisdn = msisdn;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.timestamp = timestamp;
        this.pushToken = pushToken;
        this.nickname = nickname;
        this.apiToken = apiToken;
    }

    @Override
    public boolean equals(Object object) {
        // Any object that is not a FirebaseUser, including null, is unequal.
        if (!(object instanceof FirebaseUser)) {
            return false;
        }
        FirebaseUser list = (FirebaseUser) object;
        // Calls equals on this instance's msisdn, so that value must be non-null; the other side's
        // msisdn may be null and then compares unequal.
        return getMsisdn().equals(list.getMsisdn());
    }

    @Override
    public int hashCode() {
        // Uses the same msisdn as equals, returning 0 when it is null, so equal users always share
        // a hash code.
        return msisdn == null ? 0 : msisdn.hashCode();
    }

    public String getApiToken() {
        return apiToken;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPushToken() {
        return pushToken;
    }

    public float getRadius() {
        return radius;
    }

    public String getSo() {
        return so;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSo(String so) {
        this.so = so;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + "msisdn=" + msisdn + ", latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius + ", timestamp=" + timestamp + ", pushToken=" + pushToken + ", nickname=" + nickname + ", so=" + so + ", apiToken=" + apiToken + '}';
    }


}
