package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvovo.data.entity.ContactChat;

import java.util.Objects;

public class WaveEventReceiver extends BroadcastReceiver {

    /**
     * Static, so one flag is shared by every instance of this class.
     */
    public static boolean registered = false;

    private boolean instanceRegistered = false;

    public interface WaveEventListener {
        void onWaveCancelled(long waveId, ContactChat contactChat);

        void onWaveDeclined(long waveId, ContactChat contactChat);

        void onWaveModified(long waveId);

        void onWaveNameChanged(long waveId, String newName);
    }

    public WaveEventListener listener;

    public WaveEventReceiver(WaveEventListener listener) {
        this.listener = listener;
    }

    public Intent register(Context context, IntentFilter filter) {
        registered = true;
        instanceRegistered = true;
        return AppReceivers.registerNotExported(context, this, filter);
    }

    public boolean unregister(Context context) {
        // Guards against the IllegalArgumentException Android throws for unregistering a receiver
        // that is not registered.
        if(instanceRegistered) {
            context.unregisterReceiver(this);
            instanceRegistered = false;
            registered = false;
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action throws here; unknown actions fall through silently.
        Objects.requireNonNull(action);
        switch (action) {
            case "com.obvovo.push.NEW_WAVE_DECLINE":
                // wave_id arrives as -1 when missing; contact_chat must hold a ContactChat or the
                // cast throws, and is null if absent.
                listener.onWaveDeclined(intent.getLongExtra("wave_id", -1), (ContactChat) intent.getSerializableExtra("contact_chat"));
                break;
            case "com.obvovo.push.ACTION_WAVE_NAME_CHANGED":
                // group_title is null if the extra is absent.
                listener.onWaveNameChanged(intent.getLongExtra("wave_id", -1),
                        intent.getStringExtra("group_title"));
                break;
            case "com.obvovo.push.NEW_WAVE_CANCEL":
                listener.onWaveCancelled(intent.getLongExtra("wave_id", -1), (ContactChat) intent.getSerializableExtra("contact_chat"));
                break;
            case "com.obvovo.push.WAVE_MODIFIED":
                listener.onWaveModified(intent.getLongExtra("wave_id", -1));
                break;
        }
    }
}
