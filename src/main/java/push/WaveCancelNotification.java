/*
 * Reacts to a wave cancel push by updating local wave and chat data and informing the app through
 * broadcasts; it never shows a notification. process runs only while WaveEventReceiver is
 * registered. For a locally known wave that is no longer ACTIVE, it loads the chat on a new
 * thread, links the wave to that chat, deletes and clears the chat, and broadcasts
 * NEW_WAVE_CANCEL. An unknown or still active wave is instead fetched through the event source and
 * announced with WAVE_MODIFIED.
 */
package push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;

import java.util.Map;

import app.callback.ResultCallback;
import app.di.AppComponent;
import app.logging.Logger2;
import app.push.WaveEventReceiver;
import app.usecase.ContactChatLoader;
import app.usecase.LoadContactChatTask;
import app.usecase.WaveLoader;

public class WaveCancelNotification extends PushNotification {

    public final long waveId;

    public WaveCancelNotification(Context context, @NonNull Logger2 logger, Map<String, String> message) {
        super(context, logger, message);
        this.waveId = parseLongParam(message, "w");
    }

    @Override
    public void process() {
        // With no registered receiver, the push is dropped: nothing is stored, fetched or
        // broadcast.
        if (WaveEventReceiver.registered) {
            boolean isWaveCancel = false;
            Wave wave = AppComponent.getInstance().createEventSource().getWave(waveId);

            // A null wave also takes the else branch, so a wave not yet stored locally is fetched
            // rather than treated as cancelled.
            if (wave != null && !wave.getState().equals(WaveStatus.ACTIVE)) {
                ContactChatLoader loader = AppComponent.getInstance().createMediaStore();
                ResultCallback callback = new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ContactChat contactChat = (ContactChat) result;
                        WaveLoader waveLoader = AppComponent.getInstance().createVoiceChannel();
                        // The wave is read again from waveDataSource inside the callback instead
                        // of reusing the outer one. Its chat id then drives the link, delete and
                        // clear steps, in that order.
                        Wave wave = waveLoader.waveDataSource.findWaveById(waveId);
                        waveLoader.waveDataSource.linkWaveToChat(waveId, wave.getChatId());
                        waveLoader.chatDao.deleteChat(wave.getChatId());
                        waveLoader.chatDao.clearChat(wave.getChatId());

                        // Checked again because registration may change while the chat loads on
                        // the background thread.
                        if (WaveEventReceiver.registered) {
                            Intent broadcastIntent = new Intent("com.obvovo.push.NEW_WAVE_CANCEL");
                            broadcastIntent.putExtra("wave_id", waveId);
                            broadcastIntent.putExtra("contact_chat", contactChat);
                            broadcastIntent.setPackage(context.getPackageName());
                            context.sendBroadcast(broadcastIntent);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        logger.error("CancelPush", "Error getting contact chat from waveId " + waveId, t);
                    }
                };
                new Thread(new LoadContactChatTask(loader, waveId, callback)).start();
            } else {
                isWaveCancel = true;
            }

            // isWaveCancel is true exactly when the first branch was not taken, so each push runs
            // either the chat cleanup path or the fetch path, not both.
            if (isWaveCancel) {
                AppComponent.getInstance().createEventSource().fetchWave(waveId, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        Wave wave = (Wave) result;

                        if (WaveEventReceiver.registered) {
                            Intent broadcastIntent = new Intent("com.obvovo.push.WAVE_MODIFIED");
                            broadcastIntent.putExtra("wave_id", waveId);
                            context.sendBroadcast(broadcastIntent);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        logger.error("CancelPush", "Error fetching wave " + waveId, t);
                    }
                });
            }
        }
    }

    @Override
    @NonNull
    public int getPushType() {
        return 1;
    }

    @Override
    public int getNotificationId() {
        // The cast keeps the low 32 bits and abs drops the sign, so waveId -7 gives 7, and ids
        // that differ by a multiple of 2^32 map to the same notification id.
        return Math.abs((int) waveId);
    }

    @Override
    public Notification buildNotification() {
        // No notification is shown for this push
        return null;
    }
}
