package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Sets the launcher badge count through ShortcutBadger.
 */
public final class BadgeCounter {

    private BadgeCounter() {
    }

    /**
     * Throws when the launcher does not take the count, so the caller can keep its stored count.
     */
    public static void applyCount(Context context, int badgeCount) throws ShortcutBadgeException {
        ShortcutBadger.applyCountOrThrow(context, badgeCount);
    }
}
