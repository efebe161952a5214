/*
 * Fallback push used for unknown or unparsable actions. It takes its text from "message", or from
 * "alert" when "message" is absent, and builds a titled big-text notification on GENERIC_CHANNEL
 * that opens the main screen. process() does no work, so this class posts a notification only when
 * a caller invokes show().
 */
package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;
import com.obvovo.navigator.MainNavigatorImpl;

import java.util.Map;
import java.util.Random;

import app.logging.Logger2;

public class GenericPush extends PushNotification {

    public GenericPush(Context context, @NonNull Logger2 logger, Map<String, String> data) {
        super(context, logger, data);
        // The base constructor has already read "message". "alert" is used only when that key was
        // absent.
        if (this.message == null) {
            this.message = data.get("alert");
        }
    }

    @Override
    public int getNotificationId() {
        // A new random id on each call means a generic notification never replaces an earlier one.
        return new Random().nextInt();
    }

    @Override
    @NonNull
    public int getPushType() {
        // This is the type value used for the notify tag and for logs, which is separate from the
        // payload action.
        return 9;
    }

    @Override
    public void process() {
    }

    @Override
    public Notification buildNotification() {
        String title = context.getResources().getString(R.string.notification_title);
        NotificationCompat.Builder builder = createBuilder();
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setChannelId("GENERIC_CHANNEL");

        Intent intent = new Intent(context, MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }
}
