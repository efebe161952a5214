package app.presenter;

import com.obvovo.data.entity.Unidirectional;

/**
 * Installs a loaded unidirectional on the presenter from the main thread. It hides progress,
 * stores the object, shows it, and then shares it using the index given at construction.
 */
public class UnidirectionalSetRunnable implements Runnable {

    public final UnidirectionalPresenter presenter;
    public final Unidirectional unidirectional;
    public final int index;

    public UnidirectionalSetRunnable(UnidirectionalPresenter presenter, Unidirectional unidirectional, int index) {
        this.presenter = presenter;
        this.unidirectional = unidirectional;
        this.index = index;
    }

    @Override public void run() {
        presenter.view.hideProgress();

        // Stored first, so any read of presenter.unidirectional inside the two calls below sees
        // this object.
        presenter.unidirectional = this.unidirectional;

        presenter.showUnidirectional();

        presenter.shareUnidirectional(this.index);
    }
}
