package com.obvovo.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import app.di.AppComponent;

/**
 * Receives the activity updates the map asks for and stores the most probable activity type
 * (0 is in a vehicle), which decides whether ETAs are for driving or walking.
 */
public class ActivityRecognitionService extends IntentService {

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            AppComponent.getInstance().getUserSession().setLastRecognizedActivity(activity.getType());
        }
    }
}
