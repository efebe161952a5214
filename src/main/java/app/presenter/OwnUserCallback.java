/*
 * Continues once the own user loads: logs it and registers the account with the presenter's
 * country id, phone number and typed password, with SignInCallback for the outcome.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.OwnUser;

import app.callback.ResultCallback;

public class OwnUserCallback implements ResultCallback {

    public final ForgotPasswordPresenter presenter;

    public OwnUserCallback(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        OwnUser ownUser = (OwnUser) result;
        presenter.logger.logUserLoaded();
        presenter.accountRegistrar.register(presenter.country.getId(), presenter.phoneNumber, presenter.view.getPassword(), new SignInCallback(presenter));
    }

    @Override
    public void onFailure(Throwable e) {
        // Only failure is posted to the main looper; success runs on the delivering thread.
        new Handler(presenter.getContext().getMainLooper()).post(new ErrorPresenterTask(presenter, e));
    }

}
