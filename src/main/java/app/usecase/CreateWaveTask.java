/*
 * Background body of WaveCreationUseCase.createInternal. It pushes the local meeting point,
 * creates the wave on the server, saves it, sets the rating-dialog flag once, and then sends a
 * wave request for the wave's chat. Completion flows through CreateWaveMembershipCallback and then
 * WaveMembershipCallback2, so onSuccess fires only after finishWave answers. A failed create call
 * goes straight to onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.CreateWaveRequest;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.ArrayList;

public class CreateWaveTask implements Runnable {

    public final WaveCreationUseCase owner;
    public final String name;
    public final ArrayList memberIds;
    public final Long target;
    public final long method;
    public final ResultCallback callback;

    public CreateWaveTask(WaveCreationUseCase waveCreationUseCase,
                   String name,
                   ArrayList memberIds,
                   Long target,
                   long method,
                   ResultCallback callback) {
        this.owner = waveCreationUseCase;
        this.name = name;
        this.memberIds = memberIds;
        this.target = target;
        this.method = method;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The push runs before the server call, so it takes effect even if the create fails.
        owner.localStore.pushMeetingPoint();
        final ValueHolder response = owner.waveService.createWave(
                new CreateWaveRequest(name, memberIds, target, method));
        if (response != null && (response.getFlags() == 200 || response.getFlags() == 201)) {
            owner.waveService.saveWave((Wave) response.value);
            // The rating dialog is scheduled only if it has not been handled yet
            final Boolean flagRateDialog = owner.preferences.getShowRateDialog();
            // null means the flag was never set. Once it holds true or false it is left alone, so
            // only the first successful create sets it.
            if (flagRateDialog == null) {
                owner.logger.warn("CreateWaveUseCase", "Setting the rating dialog to show", null);
                owner.preferences.setShowRateDialog(true);
            } else {
                owner.logger.warn("CreateWaveUseCase", "Rate dialog already handled: " + flagRateDialog, null);
            }
            // memberIds is changed in place, and the own user id is added at most once.
            if (!memberIds.contains(owner.userId)) {
                memberIds.add(owner.userId);
            }
            owner.chatService.sendWaveRequest(memberIds, ((Wave) response.value).getChatId(),
                    new CreateWaveMembershipCallback(this, response));
        } else {
            // A missing response is reported as code 0.
            callback.onFailure(new WaveErrors(response != null ? response.getFlags() : 0));
        }
    }

}
