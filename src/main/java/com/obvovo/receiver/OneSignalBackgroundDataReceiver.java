package com.obvovo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * No service is started here, so the wakeful receiver never takes a wake lock.
 */
public class OneSignalBackgroundDataReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
