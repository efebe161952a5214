// Stand-in for fused location (com.google.android.gms:play-services-location is not used: it
// needs Google Play services on the device). Hands on to Android's LocationManager.
// Activity recognition needs Google Play services' classifier: this stand-in records the
// request and completes its task, and no activity results are sent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    private static final Map<PendingIntent, Long> requests = new HashMap<>();

    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        synchronized (requests) {
            requests.put(callbackIntent, detectionIntervalMillis);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        synchronized (requests) {
            requests.remove(callbackIntent);
        }
        return Tasks.forResult(null);
    }

    /** Whether updates are requested for this PendingIntent (stand-in helper). */
    public static boolean isRequested(PendingIntent callbackIntent) {
        synchronized (requests) {
            return requests.containsKey(callbackIntent);
        }
    }
}
