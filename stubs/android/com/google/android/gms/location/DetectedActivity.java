// Stand-in for fused location (com.google.android.gms:play-services-location is not used: it
// needs Google Play services on the device). Hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

/** One activity the user may be doing, with a confidence from 0 to 100. */
public class DetectedActivity implements Parcelable {
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int type;
    private final int confidence;

    public DetectedActivity(int activityType, int confidence) {
        this.type = activityType;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(confidence);
    }

    public static final Creator<DetectedActivity> CREATOR = new Creator<DetectedActivity>() {
        @Override
        public DetectedActivity createFromParcel(Parcel in) {
            return new DetectedActivity(in.readInt(), in.readInt());
        }

        @Override
        public DetectedActivity[] newArray(int size) {
            return new DetectedActivity[size];
        }
    };

    @Override
    public String toString() {
        return "DetectedActivity [type=" + type + ", confidence=" + confidence + "]";
    }
}
