package com.obvovo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvovo.service.SyncContactService;

/**
 * When the alarm fires, this receiver gets the broadcast Intent
 * and starts SyncContactService.
 */
public class SyncContactReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that SyncContactService will conduct the service work.
        Intent service = new Intent(context, SyncContactService.class);
        // Each alarm runs a sync. SyncContactService decides whether to also re-arm the alarm.
        context.startService(service);
    }
}
