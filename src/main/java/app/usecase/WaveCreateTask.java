/*
 * Creates a wave on the server whose only member is WaveRepositories.DEFAULT_ID, with no name and
 * no target. userId goes in the request slot that CreateWaveTask fills with method. The local
 * meeting point is pushed first. On a 200 or 201 reply the returned wave is saved and passed to
 * onSuccess; otherwise the code, or 0 with no response, goes to onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.CreateWaveRequest;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.ArrayList;

public class WaveCreateTask implements Runnable {
    public final WaveRepositories owner;
    public final long userId;
    public final ResultCallback callback;

    public WaveCreateTask(WaveRepositories waveRepositories, long userId, ResultCallback callback) {
        this.owner = waveRepositories;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<Long> memberIds = new ArrayList<>();
        memberIds.add(WaveRepositories.DEFAULT_ID);
        owner.local.pushMeetingPoint();
        final ValueHolder response = owner.remote.createWaveOnServer(
                new CreateWaveRequest(null, memberIds, null, userId));
        if (response != null && (response.getFlags() == 200 || response.getFlags() == 201)) {
            owner.remote.saveWave((Wave) response.value);
            callback.onSuccess((Wave) response.value);
        } else {
            callback.onFailure(new WaveErrors(response != null ? response.getFlags() : 0));
        }
    }
}
