package app.usecase;

import app.callback.ResultCallback;

import java.util.List;

/**
 * Sends one wave's wake-up, records its new state with the own user id and current time, then
 * fetches related wave ids and removes them locally.
 */
public class WakeUpTask implements Runnable {
    public final long waveId;
    public final WakeUpContext owner;

    public WakeUpTask(WakeUpContext wakeUpContext, long waveId) {
        this.owner = wakeUpContext;
        this.waveId = waveId;
    }

    @Override
    public void run() {

        owner.waves.sendWakeUp(waveId);

        owner.contacts.updateWaveState(waveId, owner.session.getOwnUserId(), owner.clock.currentTimeMillis());

        owner.contacts.getWaveIds(waveId, new WakeCallback(this));
    }

    static class WakeCallback implements ResultCallback<List<Long>> {

        final WakeUpTask outer;

        WakeCallback(WakeUpTask task) {
            this.outer = task;
        }

        @Override
        public void onFailure(Throwable error) {
            this.outer.owner.logger.log("SendWakeUpUseCase", "Silenced error", error);
        }

        @Override
        public void onSuccess(List<Long> data) {
            // Removal runs on a new thread, so this callback returns without waiting for it.
            new Thread(new WakeIdsTask(this, data)).start();
        }
    }
}
