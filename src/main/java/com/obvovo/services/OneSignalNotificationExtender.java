/*
 * Below Android API 26, reads the rawPayload string from the incoming notification, parses it with
 * Gson into a map and displays it through NotificationShower. A JSONException is logged through
 * the app's error logger.
 */
package com.obvovo.services;

import android.os.Build;

import com.google.gson.Gson;
import com.onesignal.l0;
import com.onesignal.v;
import com.obvovo.AppComponent;
import com.obvovo.notification.NotificationShower;

import java.util.HashMap;

import org.json.JSONException;

public class OneSignalNotificationExtender extends v {
    @Override
    protected boolean l(l0 notification) {

        if(Build.VERSION.SDK_INT < 26) {
            try {
                String payload = notification.a.a().getString("rawPayload");

                Gson gson = new Gson();

                HashMap map = gson.fromJson(payload, HashMap.class);

                NotificationShower ns = new NotificationShower(getApplicationContext(), map);
                ns.show();
            } catch (JSONException e) {
                AppComponent.getInstance().getErrorLogger().logError("Notification Error" , "Onesignal push error", e, "OneSignalNotificationExtender");
            }
        }
        // Returned on both API branches and after a logged error.
        return true;
    }
}
