/*
 * Implements WavePresenter.WaveListView around a WavePresenter and declares no methods of its own.
 */
package app.presenter;

public class ContactsPresenterListener implements WavePresenter.WaveListView {

    public final WavePresenter presenter;

    public ContactsPresenterListener(WavePresenter presenter) {
        this.presenter = presenter;
    }
}
