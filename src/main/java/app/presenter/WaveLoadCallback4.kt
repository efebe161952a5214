/*
 * Tracks a loaded wave and queues WaveActionTask for it on the main looper, or on failure queues
 * PresenterErrorTask with the throwable. Both tasks get the argument 0.
 */
package app.presenter

import android.os.Handler
import app.callback.ResultCallback
import com.obvovo.data.entity.Wave

class WaveLoadCallback4(private val mapPresenter: MapPresenter) : ResultCallback<Wave> {
    override fun onSuccess(result: Wave) {
        val wave = result as Wave
        mapPresenter.settings.track("WAVE_LOADED")
        Handler(
            mapPresenter.context.mainLooper
        ).post(WaveActionTask(mapPresenter, wave, 0))
    }

    override fun onFailure(throwable: Throwable) {
        Handler(
            mapPresenter.context.mainLooper
        ).post(PresenterErrorTask(mapPresenter, throwable, 0))
    }
}
