/*
 * Removes each listed wave id from local storage. It reaches the data source through the callback,
 * its WakeUpTask and that task's WakeUpContext.
 */
package app.usecase;

import java.util.List;

public class WakeIdsTask implements Runnable {

    public final WakeUpTask.WakeCallback callback;
    public final List<Long> ids;

    public WakeIdsTask(WakeUpTask.WakeCallback callback, List<Long> ids) {
        this.callback = callback;
        this.ids = ids;
    }

    @Override
    public void run() {
        for (int i = 0; i < ids.size(); i++) {
            callback.outer.owner.waves.removeLocalWave(ids.get(i));
        }
    }
}
