/*
 * Button listener for the leave dialog that MapFragment opens: onNegative reloads the presenter's
 * current wave by id through its WaveLoader with a WaveLoadCallback4, and onPositive does nothing.
 */
package app.ui;

import com.obvovo.data.entity.Wave;

import app.dialog.WaveAlertDialog;
import app.presenter.MapPresenter;
import app.presenter.WaveLoadCallback4;
import app.usecase.WaveLoader;

public class LeaveWaveListener implements WaveAlertDialog.ButtonListener {

    public final MapFragment mapFragment;

	public LeaveWaveListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
	}

    @Override
    public void onNegative() {
	    MapFragment mapFragment = this.mapFragment;
		MapPresenter presenter = ((MapPresenter) mapFragment.presenter);
		WaveLoader loader = presenter.eventUseCase;
        // presenter.wave must be set here, because safeId is called on it directly.
        Wave wave = presenter.wave;
		loader.loadWave(wave.safeId(), new WaveLoadCallback4(presenter));
    }

	@Override
	public void onPositive() {
	}
}
