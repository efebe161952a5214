/*
 * Forwards new-wave broadcasts to a WaveListener as a wave id. The static registered flag is
 * shared by all instances and is not changed by this class.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class WaveReceiver extends BroadcastReceiver {

    public static boolean registered = false;

    public interface WaveListener {
        void onNewWave(long waveId);
    }

    public WaveListener listener;

    public WaveReceiver(WaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        switch (action) {
            case "com.obvovo.push.NEW_WAVE":
                // A missing wave_id extra reaches the listener as -1. Other actions are ignored.
                listener.onNewWave(intent.getLongExtra("wave_id", -1));
                break;
        }
    }
}
