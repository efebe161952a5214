/*
 * Runnable that sends a meeting point for one wave through the owner's WaveDataSource and, on
 * status 200 or 201, saves the returned wave locally before passing it to onSuccess; any other
 * status is reported as a WaveErrors carrying that status.
 */
package app.usecase;

import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.MeetingPoint;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

public class CreateMeetingPointTask implements Runnable {

    public final MeetingPoint point;
    public final long waveId;
    public final ResultCallback callback;
    public final WaveMeetingService owner;

    public CreateMeetingPointTask(WaveMeetingService owner, long waveId,
                                  MeetingPoint point, ResultCallback callback) {
        this.owner = owner;
        this.waveId = waveId;
        this.point = point;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Wave> response = owner.repository.updateMeetingPoint(waveId, point);
        if (response.getFlags() == 201 || response.getFlags() == 200) {
            // Saving happens before onSuccess, so the callback sees a wave that is already stored.
            owner.repository.saveWave(response.value);
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
