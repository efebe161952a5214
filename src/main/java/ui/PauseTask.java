package ui;

import app.core2.AppDependencies;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Run when a screen of the app is paused: the user has seen the app, so the launcher badge that
 * pushes raised is removed and its stored count reset.
 */
public class PauseTask implements Runnable {

    public final AppDependencies store;

    public PauseTask(AppDependencies store) {
        this.store = store;
    }

    @Override
    public void run() {
        ShortcutBadger.removeCount(store.context);
        store.preferences.resetBadgeCounter();
    }
}
