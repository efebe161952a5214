package app.ui;

import android.view.View;

import com.obvovo.components.BelvalioUtilsAndroid;
import com.obvovo.presenter.BelvalioPresenter;

/**
 * One listener class shared by two buttons, chosen by type.
 */
public final class BelvalioClickListener implements View.OnClickListener {
    public final int type;
    public final BelvalioFragment owner;

    @Override
    public final void onClick(View it) {
        // Type 0 navigates back. Any other value sends the belvalio.
        switch (this.type) {
            case 0: {
                this.owner.getPresenter().getHost().handleBack();
                return;
            }
            default: {
                BelvalioPresenter presenter = this.owner.getPresenter();
                Exception error = BelvalioUtilsAndroid.sendBelvalio(presenter.getHost().getHostActivity(), presenter.getInput().getAddress());
                // sendBelvalio reports failure by returning an exception. Null means success, and
                // nothing is shown.
                if (error != null) {
                    ((BelvalioFragment) presenter.getView()).reportError(error);
                }
                return;
            }
        }
    }

    public BelvalioClickListener(BelvalioFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }
}
