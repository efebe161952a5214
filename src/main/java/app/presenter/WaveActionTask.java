/*
 * Main-thread follow-up for a MapPresenter action on one wave, with the type choosing the step.
 * Type 0 hides progress, stores the wave through featureFlags and asks the navigator to show
 * location loading. Type 1 hides progress and reloads the wave by id. Any other type starts the
 * map timer from the wave and sets it active.
 */
package app.presenter;

import app.ui.MapFragment;
import com.obvovo.data.entity.Wave;
import kotlin.jvm.internal.Intrinsics;

public final class WaveActionTask implements Runnable {
    public final int type;
    public final MapPresenter presenter;
    public final Wave wave;

    public WaveActionTask(MapPresenter mapPresenter, Wave wave, int i) {
        this.type = i;
        this.presenter = mapPresenter;
        this.wave = wave;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MapPresenter mapPresenter = this.presenter;
                Wave wave = this.wave;
                Intrinsics.checkNotNullParameter(mapPresenter, "this$0");
                Intrinsics.checkNotNullParameter(wave, "$wave");
                mapPresenter.view.hideProgress();
                mapPresenter.featureFlags.updateWave(wave);
                mapPresenter.navigator.showLocationLoading();
                return;
            case 1:
                MapPresenter mapPresenter2 = this.presenter;
                Wave wave2 = this.wave;
                Intrinsics.checkNotNullParameter(mapPresenter2, "this$0");
                Intrinsics.checkNotNullParameter(wave2, "$wave");
                mapPresenter2.view.hideProgress();
                // Reloads by id rather than using the given object, so the map works on whatever
                // the presenter's loadWave fetches.
                mapPresenter2.loadWave(wave2.getId());
                return;
            default:
                BasePresenter basePresenter = this.presenter;
                Wave wave3 = this.wave;
                Intrinsics.checkNotNullParameter(basePresenter, "this$0");
                ((MapFragment) basePresenter.view).timer.setStartDateAndRequestTime(wave3);
                ((MapFragment) basePresenter.view).timer.setActive(true);
                return;
        }
    }
}
