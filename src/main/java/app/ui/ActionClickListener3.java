/*
 * Click handler that ignores the tapped view and asks the owning wave-configuration view's
 * presenter to show the members.
 */
package app.ui;

import android.view.View;

import app.presenter.WaveConfigurationPresenter;

public class ActionClickListener3 implements View.OnClickListener {
    public final WaveConfigurationView owner;

    public ActionClickListener3(WaveConfigurationView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((WaveConfigurationPresenter) owner.presenter).showMembers();
    }
}
