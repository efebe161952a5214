/*
 * Handles wave decline pushes, where the "s" action picks one of two paths in process. Action 14
 * loads the wave's ContactChat on a new thread and broadcasts STOP_WAVE for the wave node. It then
 * either broadcasts NEW_WAVE_DECLINE to a registered WaveEventReceiver or calls show(). Action 15
 * fetches the wave, broadcasts WAVE_MODIFIED or calls show(), and then asks the local broadcast
 * manager to check notifications. buildNotification resolves the sender and uses their avatar as
 * the large icon on WAVE_ACTIONS_CHANNEL.
 */
package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.navigator.MainNavigatorImpl;

import java.util.Map;

import app.callback.ResultCallback;
import app.di.AppComponent;
import app.logging.Logger2;
import app.push.WaveEventReceiver;
import app.usecase.ContactChatLoader;
import app.usecase.LoadContactChatTask;

public class WaveDeclineNotification extends PushNotification {

    public final long waveId;
    public final String msisdn;
    public final String avatarUrl;
    public final String nickname;
    public final String action;

    public WaveDeclineNotification(Context context, @NonNull Logger2 logger, Map<String, String> message) {
        super(context, logger, message);
        this.waveId = parseLongParam(message, "w");
        this.msisdn = message.get("f");
        this.avatarUrl = message.get("avatar_url");
        this.nickname = message.get("nick");
        this.action = message.get("s");
    }

    @Override
    public Notification buildNotification() {
        NotificationCompat.Builder builder = createBuilder();
        User from = AppComponent.getInstance().getAccountStore().getByMsisdn(msisdn);
        if (from == null) {
            from = new User();
            from.setId(1L);
            from.setMsisdn(msisdn);
            from.setNickname(nickname);
        }
        // The photo must be set before loadAvatarBitmap below, which receives this User. For an
        // unknown sender, the placeholder carries the push's msisdn, nickname and avatar URL.
        from.setPhoto(avatarUrl);
        replaceNickname(nickname, from.getNickname());

        // Notification parts
        builder.setLargeIcon(getImageLoader().loadAvatarBitmap(from));
        builder.setContentText(message);
        builder.setContentTitle(context.getString(R.string.notification_title));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setChannelId("WAVE_ACTIONS_CHANNEL");

        // Intent
        Intent intent = new Intent(context, MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    @Override
    public void process() {
        // Expects "s" to be present, since equals is called on action. Any action other than 14 or
        // 15 does nothing.
        if (action.equals("14")) {

            ContactChatLoader loader = AppComponent.getInstance().createMediaStore();
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    ContactChat contactChat = (ContactChat) result;

                    // Stop opened waves
                    Intent broadcastIntent = new Intent("com.obvovo.realtime.STOP_WAVE");
                    // This extra carries the node reference that Wave.getWaveNodeFromWaveId
                    // derives, not the numeric id that the decline broadcast uses.
                    broadcastIntent.putExtra("wave_reference_id", Wave.getWaveNodeFromWaveId(waveId));
                    context.sendBroadcast(broadcastIntent);

                    if (WaveEventReceiver.registered) {
                        broadcastIntent = new Intent("com.obvovo.push.NEW_WAVE_DECLINE");
                        broadcastIntent.putExtra("wave_id", waveId);
                        broadcastIntent.putExtra("contact_chat", contactChat);
                        broadcastIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(broadcastIntent);
                    } else {
                        show();
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    logger.error("DeclinePush", "Can't get chat from waveId " + waveId, t);
                }
            };
            // The contact chat is loaded on a new thread, so process returns right after starting
            // it.
            new Thread(new LoadContactChatTask(loader, waveId, callback)).start();

        } else if (action.equals("15")) {
            AppComponent.getInstance().createEventSource().fetchWave(waveId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    Wave wave = (Wave) result;

                    if (WaveEventReceiver.registered) {
                        Intent broadcastIntent = new Intent("com.obvovo.push.WAVE_MODIFIED");
                        broadcastIntent.putExtra("wave_id", waveId);
                        context.sendBroadcast(broadcastIntent);
                    } else {
                        show();
                    }

                    // Runs after either branch, so notifications are rechecked whether the change
                    // was broadcast or shown.
                    AppComponent.getInstance().getLocalBroadcastManager().checkNotifications();
                }

                @Override
                public void onFailure(Throwable t) {
                    logger.error("DeclinePush", "Can't get wave from waveId " + waveId, t);
                }
            });
        }
    }

    @Override
    @NonNull
    public int getPushType() {
        return 2;
    }

    @Override
    public int getNotificationId() {
        // The id is the absolute value of the low 32 bits of waveId, so repeated pushes for the
        // same wave share one notification id.
        return Math.abs((int) waveId);
    }
}
