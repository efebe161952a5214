/*
 * Changes a wave's duration on the server, saves it, and then sends a wave request to its members,
 * including the own user. On a 200 reply the local save uses the wave passed in, not the one
 * returned. The chat id and the finishWave id come from the returned wave. After the wave request,
 * either outcome calls finishWave, and WaveMembershipCallback then reports the returned wave
 * through onSuccess.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.WaveRepository;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.List;

public class WaveJoinTask implements Runnable {

    public final WaveMemberJoiner owner;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveJoinTask(WaveMemberJoiner waveMemberJoiner, Wave wave, ResultCallback callback) {
        this.owner = waveMemberJoiner;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ValueHolder response = owner.waveService.changeWaveDuration(wave);
        if (response != null && response.getFlags() == 200) {
            owner.waveService.saveWave(wave);
            // This is the member list held by the wave passed in, so adding to it changes that
            // object. For example, members [4] with userId 2 becomes [4, 2].
            final List<Long> waveMembersIds = wave.getWaveMembersIds();
            if (!waveMembersIds.contains(owner.userId)) {
                waveMembersIds.add(owner.userId);
            }
            owner.chatService.sendWaveRequest(waveMembersIds, ((Wave) response.value).getChatId(),
                    new WaveRepository.WaveCallback() {

                        @Override
                        public void onError() {
                            owner.chatService.finishWave(((Wave) response.value).safeId(),
                                    new WaveMembershipCallback(owner, callback, (Wave) response.value));
                        }

                        @Override
                        public void onSuccess() {
                            owner.chatService.finishWave(((Wave) response.value).safeId(),
                                    new WaveMembershipCallback(owner, callback, (Wave) response.value));
                        }
                    });
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
