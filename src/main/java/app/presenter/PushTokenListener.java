package app.presenter;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.logging.Logger2;
import kotlin.jvm.functions.Function1;

/**
 * Hands the messaging token to the given function once the token request completes. A failed
 * request is only logged.
 */
public class PushTokenListener implements OnCompleteListener<String> {
    public final Function1<String, ?> onToken;
    public final Logger2 logger;

    public PushTokenListener(Function1<String, ?> onToken, Logger2 logger) {
        this.onToken = onToken;
        this.logger = logger;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (task.isSuccessful()) {
            onToken.invoke(task.getResult());
        } else {
            logger.error("PushTokenListener", "Fetching the push token failed", task.getException());
        }
    }
}
