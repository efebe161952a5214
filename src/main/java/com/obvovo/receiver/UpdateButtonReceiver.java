/*
 * Handles a notification button that carries a PUSH_ID extra. It cancels that notification through
 * ChatService, opens AppUtils' update intent when one exists, and closes system dialogs.
 * Broadcasts without the extra do nothing.
 */
package com.obvovo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvovo.di.ServiceLocator;
import com.obvovo.utils.AppUtils;

public class UpdateButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("com.obvovo.extra.PUSH_ID")) {
            int pushId = extras.getInt("com.obvovo.extra.PUSH_ID");
            ServiceLocator.getInstance().getChatService().cancelNotification(pushId);
            Intent launchIntent = AppUtils.getUpdateIntent(context);
            if (launchIntent != null) {
                // A receiver has no calling activity, so starting one from its context needs
                // FLAG_ACTIVITY_NEW_TASK.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
