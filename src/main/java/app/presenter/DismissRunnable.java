/*
 * Calls fetchInstagramInfo on the presenter reached through the InstagramLoginCallback it wraps.
 */
package app.presenter;

public class DismissRunnable implements Runnable {

    public final InstagramLoginCallback target;

    public DismissRunnable(InstagramLoginCallback target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.presenter.fetchInstagramInfo();
    }
}
