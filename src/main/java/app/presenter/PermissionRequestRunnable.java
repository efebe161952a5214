/*
 * Finishes a successful password reset on the main thread. It either switches the screen to a
 * permissions step or goes straight to push and location setup.
 */
package app.presenter;

import android.os.Build;
import android.view.View;

import com.obvovo.R;

import app.ui.ForgotPasswordFragment;

public class PermissionRequestRunnable implements Runnable {

    public final ForgotPasswordPresenter presenter;

    public PermissionRequestRunnable(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        // Runtime permissions have to be asked for from API 23 on
        if (Build.VERSION.SDK_INT >= 23) {
            presenter.view.hideBackArrow();
            presenter.view.showNextStep();
            ((ForgotPasswordFragment)presenter.view).forgotSubaction.setVisibility(View.INVISIBLE);
            ForgotPasswordFragment fragment = presenter.view;
            String text = presenter.getString(R.string.btn_ask_me);
            fragment.nextButton.setText(text);
            presenter.view.setTitle(R.string.permissions);
            // The step counter is set only on this branch; on older versions the step is left
            // unchanged.
            presenter.step = 3;
        } else {
            // Without a runtime prompt, the push token is registered and the location check is
            // requested right away.
            presenter.registerPushToken();
            presenter.model.requestLocationCheck();
        }
    }
}
