/*
 * Main-thread step after an update. It stores the new Unidirectional on the presenter before
 * hiding progress and calling refreshUnidirectional, so the refresh reads the updated value.
 */
package app.presenter;

import com.obvovo.data.entity.Unidirectional;

public class UnidirectionalUpdateRunnable implements Runnable {
    public final UnidirectionalPresenter presenter;
    public final Unidirectional unidirectional;

    public UnidirectionalUpdateRunnable(UnidirectionalPresenter presenter, Unidirectional unidirectional) {
        this.presenter = presenter;
        this.unidirectional = unidirectional;
    }

    @Override
    public void run() {
        this.presenter.unidirectional = this.unidirectional;
        this.presenter.view.hideProgress();
        this.presenter.refreshUnidirectional();
    }
}
