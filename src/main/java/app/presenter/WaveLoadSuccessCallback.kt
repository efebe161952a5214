package app.presenter

import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.data.entity.Wave

class WaveLoadSuccessCallback(
    private val mapPresenter: MapPresenter
) : ResultCallback {
    override fun onSuccess(result: Any) {
        // The result must be a Wave, or the cast throws.
        val wave: Wave = result as Wave
        MapPresenter.onWaveLoaded(mapPresenter, wave)
    }

    override fun onFailure(throwable: Throwable) {
        // Errors are shown on the main thread.
        MainThreadExecutor.runOnMainThread((ShowErrorAction(mapPresenter, throwable)))
    }
}
