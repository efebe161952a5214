/*
 * Forwards every broadcast it gets to the shared manager's checkNotifications, ignoring the
 * intent's action and extras.
 */
package com.obvovo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.di.AppComponent;

public class NotificationCheckerAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppComponent.getInstance().getLocalBroadcastManager().checkNotifications();
    }

}
