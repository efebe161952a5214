/*
 * Main-thread step after a load. It hides progress, stores the new Unidirectional on the
 * presenter, and only then calls showUnidirectional, so that call sees the new value.
 */
package app.presenter;

import com.obvovo.data.entity.Unidirectional;

public class UnidirectionalShowRunnable implements Runnable {
    public final Unidirectional unidirectional;
    public final UnidirectionalPresenter presenter;

    public UnidirectionalShowRunnable(UnidirectionalPresenter presenter, Unidirectional unidirectional) {
        this.presenter = presenter;
        this.unidirectional = unidirectional;
    }

    @Override
    public void run() {
        this.presenter.view.hideProgress();
        this.presenter.unidirectional = this.unidirectional;
        this.presenter.showUnidirectional();
    }
}
