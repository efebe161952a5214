/*
 * Dialog button listener tied to one wave id. The negative button shows progress and reloads that
 * wave, with MainThreadWaveCallback receiving the result. The positive button does nothing.
 */
package app.presenter;

import app.dialog.WaveAlertDialog;

public class PurchaseListener implements WaveAlertDialog.ButtonListener {
    public final WavePresenter owner;
    public final long waveId;

    @Override
    public void onPositive() {
    }

    public PurchaseListener(WavePresenter wavePresenter, long j) {
        this.owner = wavePresenter;
        this.waveId = j;
    }

    @Override
    public void onNegative() {
        WavePresenter wavePresenter = this.owner;
        long id = this.waveId;
        wavePresenter.view.showProgress();
        wavePresenter.waveStore.loadWave(id, new MainThreadWaveCallback(wavePresenter));
    }
}
