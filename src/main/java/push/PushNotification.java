/*
 * Base class for push messages. A subclass parses its payload in the constructor, process()
 * decides what to do with it, and show() builds the notification and posts it under a tag and id.
 * The shared message field starts from "message" and can be rewritten by a subclass.
 * createBuilder() applies the common icon, sound, vibration, light and colour, and
 * getImageLoader() creates the avatar loader on first use.
 */
package push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;

import java.util.Map;

import app.core2.AvatarRenderer2;
import app.core2.WaveHelper;
import app.di.AppComponent;
import app.logging.Logger2;

public abstract class PushNotification {

    @NonNull
    public final Logger2 logger;
    public final Context context;
    /**
     * Not final: GenericPush fills it from "alert", and replaceNickname() rewrites it.
     */
    public String message;
    public WaveHelper imageLoader;

    public PushNotification(Context context, @NonNull Logger2 logger, Map<String, String> data) {
        this.context = context;
        this.logger = logger;
        message = data.get("message");
    }

    public abstract void process();

    public NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The light blinks in the brand colour for 300 ms on and 300 ms off. Sound and vibration
        // use the system defaults.
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.primary_blue_light), 300, 300)
                .setColor(context.getResources().getColor(R.color.primary_blue_light));

        return builder;
    }

    public WaveHelper getImageLoader() {
        // The loader is built once per push instance on the first call. It uses
        // AppComponent.mContext, not this push's context.
        if (imageLoader == null) {
            AppComponent appComponent = AppComponent.getInstance();
            imageLoader = new WaveHelper(
                    AppComponent.mContext,
                    appComponent.createSqlHelper(AppComponent.mContext),
                    new AvatarRenderer2(AppComponent.mContext, appComponent.createSqlHelper(AppComponent.mContext))
            );
        }
        return imageLoader;
    }


    /**
     * Replaces every occurrence of the nickname sent in the push with the one stored locally. Either
     * may be missing, and then the text stays as sent.
     */
    public void replaceNickname(String sentNickname, String storedNickname) {
        if (sentNickname != null && storedNickname != null) {
            // For example, "Bob waved" with sent "Bob" and stored "Robert" becomes "Robert waved".
            // message itself must not be null here.
            message = message.replace(sentNickname, storedNickname);
        }
    }

    // Returns 0 when the value is missing or not a number
    public long parseLongParam(@NonNull Map<String, String> data, @NonNull String key) {
        long value = 0;
        String param = data.get(key);
        try {
            value = Long.parseLong(param);
        } catch (Exception e) {
            // getPushType() is called while the subclass is still being constructed. This works
            // only while overrides return a constant and read no subclass field.
            logger.error(PushType.tagOf(getPushType()), "Could not process "+key+":" + param + " in " + data, e);
        }
        return value;
    }

    public abstract Notification buildNotification();

    public void show() {
        Notification notification = buildNotification();
        // A null notification, as from WakeUpPush or an empty ContactChatPush, posts nothing.
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The tag and id together identify the notification, so posting the same pair
                // again replaces the earlier one.
                notificationManager.notify(PushType.tagOf(getPushType()), getNotificationId(), notification);
            }
        }
    }

    public abstract int getNotificationId();

    @NonNull
    public abstract int getPushType();
}
