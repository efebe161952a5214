/*
 * Final step of WaveJoinTask. Whichever way finishWave ends, the stored wave goes to onSuccess, so
 * the caller never sees an error from this step. The joiner argument is not kept.
 */
package app.usecase;

import app.chat.WaveRepository;
import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

public class WaveMembershipCallback implements WaveRepository.WaveCallback {
    public final ResultCallback callback;
    public final Wave wave;

    public WaveMembershipCallback(WaveMemberJoiner waveMemberJoiner, ResultCallback callback, Wave wave) {
        this.callback = callback;
        this.wave = wave;
    }

    @Override
    public void onError() {
        callback.onSuccess(wave);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(wave);
    }
}
