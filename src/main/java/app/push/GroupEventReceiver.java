/*
 * Turns group-change broadcasts into calls on a GroupListener, passing the chat id and either the
 * msisdn list or the new title from the intent extras. Each instance pairs register with
 * unregister: instanceRegistered lets unregister call unregisterReceiver only on an instance this
 * code registered. The static registered flag is shared by every instance and reflects the latest
 * register or unregister call on any of them.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.Objects;

public class GroupEventReceiver extends BroadcastReceiver {

    public static boolean registered = false;

    private boolean instanceRegistered = false;

    public interface GroupListener {
        void onUsersAdded(long chatId, List<String> msisdn);

        void onUsersRemoved(long chatId, List<String> msisdn);

        void onGroupNameChanged(long chatId, String newName);
    }

    public GroupListener listener;

    public GroupEventReceiver(GroupListener listener) {
        this.listener = listener;
    }

    public Intent register(Context context, IntentFilter filter) {
        registered = true;
        instanceRegistered = true;
        // Registration is delegated to AppReceivers.registerNotExported, and its Intent result is
        // passed back unchanged.
        return AppReceivers.registerNotExported(context, this, filter);
    }

    /**
     * Returns true only when this instance was registered. A second call, or a call before
     * register, returns false and touches neither flag.
     */
    public boolean unregister(Context context) {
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
        // A broadcast without an action throws NullPointerException here. Actions not listed below
        // are ignored.
        Objects.requireNonNull(action);
        switch (action) {
            case "com.obvovo.push.ACTION_USER_ADDED_TO_GROUP":
                // A missing chat_id arrives as -1, and a missing msisdn extra arrives as a null
                // list, so listeners must handle both.
                listener.onUsersAdded(intent.getLongExtra("chat_id", -1),
                        intent.getStringArrayListExtra("msisdn"));
                break;
            case "com.obvovo.push.USER_REMOVED_FROM_GROUP":
                listener.onUsersRemoved(intent.getLongExtra("chat_id", -1),
                        intent.getStringArrayListExtra("msisdn"));
                break;
            case "com.obvovo.push.ACTION_GROUP_NAME_CHANGED":
                listener.onGroupNameChanged(intent.getLongExtra("chat_id", -1),
                        intent.getStringExtra("group_title"));
                break;
        }
    }
}
