/*
 * Forwards a click to the owning SignUpFragment's presenter, asking its model to show the country
 * picker.
 */
package app.ui;

import android.view.View;

import app.presenter.SignupPresenter;

public class ActionClickListener2 implements View.OnClickListener {
    public final SignUpFragment owner;

    public ActionClickListener2(SignUpFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((SignupPresenter) owner.presenter).model.showCountryPicker();
    }

}
