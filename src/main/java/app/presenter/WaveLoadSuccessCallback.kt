/*
 * Passes a fetched wave straight to onWaveLoaded, without the completeness check that
 * WaveFetchCallback2 applies, and runs ShowErrorAction on the main thread on failure.
 */
package app.presenter

import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.data.entity.Wave

class WaveLoadSuccessCallback(
    private val mapPresenter: MapPresenter
) : ResultCallback<Wave> {
    override fun onSuccess(result: Wave) {
        val wave: Wave = result as Wave
        mapPresenter.onWaveLoaded(wave)
    }

    override fun onFailure(throwable: Throwable) {
        MainThreadExecutor.runOnMainThread((ShowErrorAction(mapPresenter, throwable)))
    }
}
