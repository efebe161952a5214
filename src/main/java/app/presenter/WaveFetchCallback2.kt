/*
 * Receives a wave for the map presenter and checks whether it is complete enough to use. If
 * someSensibleValueIsNull is true, it shows progress and refetches the wave by id through
 * waveUseCase, and WaveLoadSuccessCallback hands that result to onWaveLoaded. Otherwise the wave
 * goes straight to onWaveLoaded. Failures run ShowErrorAction on the main thread.
 */
package app.presenter

import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.data.entity.Wave

class WaveFetchCallback2(
    private val mapPresenter: MapPresenter,
    private val waveId: Long
) : ResultCallback<Wave> {
    override fun onSuccess(result: Wave) {
        val wave: Wave = result as Wave
        if (wave.someSensibleValueIsNull()) {
            // waves with missing local data have to be fetched from the server
            mapPresenter.settings.info("MapPresenter", "Missing local data in wave requires server download: $wave")
            mapPresenter.view.showProgress()
            mapPresenter.waveUseCase.fetchWave(waveId, WaveLoadSuccessCallback(mapPresenter))
        } else {
            mapPresenter.onWaveLoaded(wave)
        }
    }

    override fun onFailure(throwable: Throwable) {
        MainThreadExecutor.runOnMainThread((ShowErrorAction(mapPresenter, throwable)))
    }
}
