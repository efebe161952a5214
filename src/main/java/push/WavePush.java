/*
 * Handles a wave push. The constructor reads the wave id from "w", the sender, the avatar URL and
 * the nickname from "nick". process() fetches the wave asynchronously. On success it broadcasts
 * the wave id or shows a notification, then asks for a notification check, and on failure it only
 * logs. buildNotification() shows the payload message, with the sender's nickname swapped for the
 * stored one, on WAVE_ACTIONS_CHANNEL and opens the main screen.
 */
package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.navigator.MainNavigatorImpl;

import app.callback.ResultCallback;
import app.di.AppComponent;
import app.push.WaveReceiver;
import app.logging.Logger2;

import java.util.Map;

public class WavePush extends PushNotification {

    public final long waveId;
    public final String senderMsisdn;
    public final String avatarUrl;
    public final String nickname;

    public WavePush(Context context, @NonNull Logger2 logger, Map<String, String> data) {
        super(context, logger, data);
        this.waveId = parseLongParam(data, "w");
        this.senderMsisdn = data.get("f");
        this.avatarUrl = data.get("avatar_url");
        this.nickname = data.get("nick");
    }

    @Override
    public int getNotificationId() {
        // The wave id is cut to its low 32 bits and made positive. For example, -42 gives 42.
        return Math.abs((int) this.waveId);
    }


    @Override
    @NonNull
    public int getPushType() {
        // This is the type value used for tags and logs; PushFactory creates this class for action
        // 2.
        return 8;
    }

    @Override
    public Notification buildNotification() {
        NotificationCompat.Builder builder = createBuilder();

        User user = AppComponent.getInstance().getAccountStore().getByMsisdn(this.senderMsisdn);
        if (user == null) {
            user = new User();
            user.setId((long) 1);
            user.setMsisdn(this.senderMsisdn);
            user.setNickname(this.nickname);
        }

        // The avatar URL from the payload overrides the stored photo on this user object before
        // the avatar is drawn.
        user.setPhoto(this.avatarUrl);

        // Unlike ContactChatPush there is no empty check before this call, so message must be set
        // here.
        replaceNickname(nickname, user.getNickname());

        builder.setLargeIcon(getImageLoader().loadAvatarBitmap(user));
        builder.setContentText(message);
        builder.setContentTitle(context.getString(R.string.notification_title));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setChannelId("WAVE_ACTIONS_CHANNEL");

        Intent intent = new Intent(context, MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared with the other pushes that open the main screen with the same
        // intent, and FLAG_UPDATE_CURRENT reuses that PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }


    @Override
    public void process() {
        AppComponent appComponent  = AppComponent.getInstance();
        // The broadcast carries only the wave id, not the fetched wave. checkNotifications() runs after
        // either path, and only on success.
        appComponent.createEventSource().fetchWave(waveId, new ResultCallback<Wave>() {
            @Override
            public void onSuccess(Wave wave) {
                if (WaveReceiver.registered) {
                    Intent intent = new Intent("com.obvovo.push.NEW_WAVE");
                    intent.putExtra("wave_id", waveId);
                    context.sendBroadcast(intent);
                } else {
                    show();
                }
                AppComponent.getInstance().getLocalBroadcastManager().checkNotifications();
            }

            @Override
            public void onFailure(Throwable t) {
                logger.error("NewWavePush", "Could not get wave from waveid " + waveId, t);
            }
        });
    }
}
