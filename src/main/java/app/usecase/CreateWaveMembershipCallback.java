/*
 * Continues CreateWaveTask once its wave request finishes. Both outcomes call finishWave on the
 * owner's chatService with the created wave's id, and WaveMembershipCallback2 then reports that
 * wave. The result of the wave request therefore does not change what the caller receives.
 */
package app.usecase;

import app.chat.WaveRepository;
import com.obvovo.data.entity.Wave;
import network.ValueHolder;

public class CreateWaveMembershipCallback implements WaveRepository.WaveCallback {

    public final CreateWaveTask task;
    public final ValueHolder response;

    public CreateWaveMembershipCallback(CreateWaveTask task, ValueHolder response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onError() {
        final WaveCreationUseCase owner = task.owner;
        owner.chatService.finishWave(((Wave) response.value).safeId(),
                new WaveMembershipCallback2(owner, task.callback, (Wave) response.value));
    }

    @Override
    public void onSuccess() {
        final WaveCreationUseCase owner = task.owner;
        owner.chatService.finishWave(((Wave) response.value).safeId(),
                new WaveMembershipCallback2(owner, task.callback, (Wave) response.value));
    }

}
