package push;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Random;

import app.logging.Logger2;
import app.di.AppComponent;

/**
 * Asks for a new contact sync: the phone book is read again and sent to the server, which answers
 * with the contacts that use the app. It posts no notification.
 */
public class SyncPush extends PushNotification {

    public SyncPush(Context context, @NonNull Logger2 logger, Map<String, String> data) {
        super(context, logger, data);
    }

    @Override
    public void process() {
        AppComponent.getInstance().createSyncRepository().syncContacts();
    }

    @Override
    public Notification buildNotification() {
        return null;
    }

    @Override
    public int getNotificationId() {
        return new Random().nextInt();
    }

    @NonNull
    @Override
    public int getPushType() {
        return 5;
    }
}
