package app.navigator;

import app.presenter.ProfilePresenter4;
import app.dialog.WaveAlertDialog;
import app.ui.ProfileView;

import com.obvovo.navigator.MainNavigatorImpl;

/**
 * The positive button does nothing. The negative button refreshes the auth state of the profile.
 */
public class MainDialogListener implements WaveAlertDialog.ButtonListener{

    public final MainNavigatorImpl activity;

    public MainDialogListener(MainNavigatorImpl activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
        // The refresh runs only when the profile fragment in slot 1 exists, is attached under its
        // view name and is visible.
        if(activity.fragments[1] != null && activity.getSupportFragmentManager().findFragmentByTag(activity.fragments[1].getViewName()) != null
                && activity.getSupportFragmentManager().findFragmentByTag(activity.fragments[1].getViewName()).isVisible()){
            ((ProfilePresenter4) ((ProfileView) activity.fragments[1]).presenter).refreshAuthState();
        }
    }
}
