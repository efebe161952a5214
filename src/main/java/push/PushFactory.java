/*
 * Holds the context and logger passed into every push it builds. create() never returns null: a
 * missing action, an action it does not know, or a constructor that throws all lead to a
 * GenericPush built from the same data.
 */
package push;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import app.logging.Logger2;

/**
 * Create and configure the corresponding PushNotification class based on the given payload's action
 */
public class PushFactory {

    @NonNull
    public final Context context;
    @NonNull
    public final Logger2 logger;

    public PushFactory(@NonNull Context context, @NonNull Logger2 logger) {
        this.context = context;
        this.logger = logger;
    }

    @NonNull
    public PushNotification create(Map<String, String> data) {
        PushNotification push;
        try {
            // A missing "action" makes Integer.parseInt throw NumberFormatException, which the
            // catch below turns into a GenericPush. Action numbers differ from getPushType()
            // values; for example, action 5 builds ChatMessagePush, whose type is 6.
            switch (Integer.parseInt(data.get("action"))) {
                case 2:
                    push = new WavePush(context, logger, data);
                    break;
                case 3:
                    push = new SyncPush(context, logger, data);
                    break;
                case 5:
                    push = new ChatMessagePush(context, logger, data);
                    break;
                case 6:
                    push = new GroupNotification(context, logger, data);
                    break;
                case 7:
                    push = new GenericNotification(context, logger, data);
                    break;
                case 8:
                    push = new ContactChatPush(context, logger, data);
                    break;
                case 9:
                    push = new WakeUpPush(context, logger, data);
                    break;
                case 10:
                    push = new WaveCancelNotification(context, logger, data);
                    break;
                case 12:
                    push = new WaveDeclineNotification(context, logger, data);
                    break;
                default:
                    push = new GenericPush(context, logger, data);
            }
        } catch (Exception e) {
            logger.error("PushFactory", "Error handling push action", e);
            push = new GenericPush(context, logger, data);
        }
        return push;
    }


}
