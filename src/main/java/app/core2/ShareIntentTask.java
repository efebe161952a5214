package app.core2;

import android.content.Intent;

/**
 * Starts a prepared share intent through the sender's context; an app that is missing makes
 * startActivity throw, which MessageSender.shareWithApp reports.
 */
public class ShareIntentTask implements Runnable {

    public final MessageSender sender;
    public final Intent intent;

    public ShareIntentTask(MessageSender sender, Intent intent) {
        this.sender = sender;
        this.intent = intent;
    }

    @Override
    public void run() {
        sender.context.startActivity(intent);
    }
}
