/*
 * Handles push intents on the IntentService worker thread. It asks GoogleCloudMessaging for the
 * message type, then logs send errors and deleted-message notices. For ordinary gcm messages it
 * parses the extras with PushMessageParser and passes the result to the push handler. Intents with
 * empty extras and unknown types are skipped.
 */
package com.obvovo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvovo.GcmBroadcastReceiver;
import com.obvovo.di.ServiceLocator;
import com.obvovo.push.PushMessageParser;
import com.obvovo.utils.Logger;

public class NewPushIntentService extends IntentService {

    public NewPushIntentService() {
        super("NewPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        if (!extras.isEmpty()) {
            if ("send_error".equals(messageType)) {
                Logger.warn("NewPushIntentService", "Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                Logger.warn("NewPushIntentService", "Deleted messages on server: " + extras.toString());
            } else if ("gcm".equals(messageType)) {
                Logger.info("NewPushIntentService", "Received: " + extras.toString());
                PushMessageParser parser = ServiceLocator.getInstance().getPushMessageParser();
                ServiceLocator.getInstance().getPushHandler().handle(parser.parse(extras));
            }
        }
        // Runs for every intent, handled or skipped, so the wake lock held for it is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
