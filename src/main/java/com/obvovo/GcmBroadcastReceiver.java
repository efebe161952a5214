/*
 * Receives push broadcasts and redirects each intent to NewPushIntentService, starting it as a
 * wakeful service and reporting RESULT_OK to the broadcast.
 */
package com.obvovo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obvovo.service.NewPushIntentService;
import com.obvovo.utils.Logger;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("NewPushReceiver", "push receiver");
        // Hand the push over to NewPushIntentService, keeping the device awake while it starts
        ComponentName comp = new ComponentName(context.getPackageName(),
                NewPushIntentService.class.getName());
        // setComponent rewrites the received intent itself, so the service gets the push's
        // original extras.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
