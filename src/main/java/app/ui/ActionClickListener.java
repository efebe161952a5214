/*
 * Click handler that, on each click, casts the sign-in fragment's presenter to SigninPresenter and
 * has its model show the country error.
 */
package app.ui;

import android.view.View;

import app.presenter.SigninPresenter;

public class ActionClickListener implements View.OnClickListener {
    public final SignInFragment owner;

    public ActionClickListener(final SignInFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((SigninPresenter) owner.presenter).model.showCountryError();
    }
}
