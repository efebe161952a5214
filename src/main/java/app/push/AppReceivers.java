package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the app's own broadcast receivers.
 */
public final class AppReceivers {

    private AppReceivers() {
    }

    /**
     * The export flag exists from Android 13; NOT_EXPORTED keeps broadcasts from other apps out,
     * and Android 14 requires a flag for an app's own actions.
     */
    public static Intent registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
