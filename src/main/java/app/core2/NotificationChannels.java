/*
 * Registers four notification channels with the NotificationManager fetched in the constructor.
 * createChannels checks the API level and then calls createChannel once per channel, and
 * createChannel applies the shared lights, light color, vibration and badge settings to each. On
 * devices below API 26 nothing is created.
 */
package app.core2;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obvovo.R;

public class NotificationChannels {

    public Context context;
    public NotificationManager notificationManager;

    public NotificationChannels(Context context){
        this.context = context;
        // The manager is looked up once here and reused by every createChannel call.
        notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void createChannels(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The first argument is the channel id that notifications posted to this channel must
            // use. This channel is the only one registered with low importance; the other three
            // are high.
            createChannel("WAVE_ACTIVE_NOTIFICATION_CHANNEL", "Wave active notification", "Notifications when you have a active wave", NotificationManager.IMPORTANCE_LOW);

            createChannel("WAVE_ACTIONS_CHANNEL", "Wave actions", "Notifications when a wave change", NotificationManager.IMPORTANCE_HIGH);

            createChannel("CHAT_CHANNEL", "Wave chat", "Notifications when something happens in a chat", NotificationManager.IMPORTANCE_HIGH);

            createChannel("GENERIC_CHANNEL", "Wave generic notifications", "Information notifications", NotificationManager.IMPORTANCE_HIGH);

        }
    }


    /**
     * Only createChannels calls this in the shown code, behind its API 26 guard, because
     * NotificationChannel and context.getColor need API 26 or higher.
     */
    @TargetApi(26)
    public final void createChannel(String channelId,
                               String channelName,
                               String channelDescription,
                               int channelImportance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(context.getColor(R.color.primary_blue_light));
        channel.enableVibration(true);
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);
    }
}
