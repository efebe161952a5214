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
        // The refresh runs only when the profile fragment in slot 1 exists and is visible (the
        // pager adds its pages without tags).
        if(activity.fragments[1] != null && activity.fragments[1].isVisible()){
            ((ProfilePresenter4) ((ProfileView) activity.fragments[1]).presenter).refreshAuthState();
        }
    }
}
