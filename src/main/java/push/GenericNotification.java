/*
 * Turns a generic push into a plain text notification and does no other processing. The
 * constructor reads the sender fields "f", "avatar_url" and "nick" from the message map.
 * buildNotification looks the sender up in the account store, adjusts the text through
 * replaceNickname, and wraps it in a big-text notification on GENERIC_CHANNEL that opens
 * MainNavigatorImpl.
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
import com.obvovo.navigator.MainNavigatorImpl;

import java.util.Map;
import java.util.Random;

import app.di.AppComponent;
import app.logging.Logger2;

public class GenericNotification extends PushNotification {

    public final String msisdn;
    public final String avatarUrl;
    public final String nickname;

    public GenericNotification(Context context, @NonNull Logger2 logger, Map<String, String> message) {
        super(context, logger, message);
        this.msisdn = message.get("f");
        this.avatarUrl = message.get("avatar_url");
        this.nickname = message.get("nick");
    }

    @Override
    public void process() {
        // None action is implemented for this push
    }

    @Override
    public int getNotificationId() {
        // A new random int, negatives included, is drawn on every call, so separate generic pushes
        // normally get different ids and do not replace each other. The value is not stable, so a
        // caller that needs the same id twice must keep the first result.
        return new Random().nextInt();
    }

    @Override
    @NonNull
    public int getPushType() {
        return 4;
    }

    @Override
    public Notification buildNotification() {
        String chatName = context.getResources().getString(R.string.notification_title);
        NotificationCompat.Builder builder = createBuilder();

        // An unknown sender gets a placeholder user with id 1, so the nickname replace leaves the
        // text unchanged. Without "nick" the text stays as sent.
        User from = AppComponent.getInstance().getAccountStore().getByMsisdn(msisdn);
        if (from == null) {
            from = new User();
            from.setId(1L);
            from.setMsisdn(msisdn);
            from.setNickname(nickname);
        }

        from.setPhoto(avatarUrl);
        replaceNickname(nickname, from.getNickname());

        builder.setContentTitle(chatName);
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setChannelId("GENERIC_CHANNEL");

        // Intent
        Intent intent = new Intent(context, MainNavigatorImpl.class);
        // CLEAR_TOP finishes any activities above an existing MainNavigatorImpl in the task,
        // rather than leaving them on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an intent with no extras mean every notification built here shares
        // one PendingIntent. FLAG_IMMUTABLE is required by newer Android versions for
        // PendingIntents that are not meant to be modified.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }
}
