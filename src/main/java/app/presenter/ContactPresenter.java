/*
 * Presenter that pairs an AdsView with a PermissionNavigator and adds nothing to BasePresenter.
 */
package app.presenter;

import app.navigator.PermissionNavigator;
import app.ui.AdsView;

public class ContactPresenter extends BasePresenter<AdsView, PermissionNavigator> {
    public ContactPresenter(AdsView adsView, PermissionNavigator permissionNavigator) {
        super(adsView, permissionNavigator);
    }
}
