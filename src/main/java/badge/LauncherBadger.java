package badge;

import android.content.ComponentName;
import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadgeException;

import java.util.List;

/**
 * Interface all launcher specific shortcut badger implementations must implement in order to support that launcher.
 */
public interface LauncherBadger {
    /**
     * Returns the package names of the launchers supported by this badger.
     */
    List<String> getSupportedLaunchers();

    /**
     * Executes the launcher specific badge count change commands.
     *
     * @param context       The context of the application package.
     * @param componentName The component name of the application activity.
     * @param badgeCount    The desired badge count.
     * @throws ShortcutBadgeException Signals there was an error applying the badge count.
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;
}
