/*
 * Wake-up push that shows nothing: process() logs, stores the current time as the last wake-up,
 * and asks the store to refresh. buildNotification() returns null and process() never calls
 * show(). Its collaborators are taken from AppComponent when the field initializers run.
 */
package push;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

import app.core.UserSettings;
import app.core.WaveFormatter;
import app.core.WaveStore;
import app.di.AppComponent;
import app.logging.Logger2;

import java.util.Map;
import java.util.Random;

public class WakeUpPush extends PushNotification {

    public final UserSettings settings = AppComponent.getInstance().getUserSession();
    public final WaveFormatter appState = AppComponent.getInstance().getDispatcher();
    public final WaveStore syncManager = AppComponent.getInstance().getEventBus();
    /**
     * This logger is a separate one from AppComponent and is distinct from the logger passed to
     * the constructor.
     */
    public final Logger2 logger2 = AppComponent.getInstance().getFileCache();

    public WakeUpPush(Context context, @NonNull Logger2 logger, Map<String, String> data) {
        super(context, logger, data);
    }

    @Override
    public void process() {
        logger2.info("WakeUpPush","Execute action in wakeUp push");
        // The wake-up time is recorded before refresh() runs. Payload content is not used.
        settings.setLastWakeUpTime(appState.currentTimeMillis());
        syncManager.refresh();
    }

    @Override
    public int getNotificationId() {
        // The id matters little because no notification is ever built.
        return new Random().nextInt();
    }

    @Override
    public Notification buildNotification() {
        return null;
    }

    @Override
    @NonNull
    public int getPushType() {
        // This is the type value used for tags; PushFactory creates this class for action 9.
        return 10;
    }
}
