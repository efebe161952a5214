/*
 * Holds state for a BrowserFragment driven by a NotificationNavigator: the MessageSender given at
 * construction, and a query string that starts out null.
 */
package app.presenter;

import app.core2.MessageSender;
import app.navigator.NotificationNavigator;
import app.ui.BrowserFragment;

public class LocationPresenter extends BasePresenter<BrowserFragment, NotificationNavigator> {
    public String query;
    public MessageSender locator;

    public LocationPresenter(BrowserFragment browserFragment, NotificationNavigator notificationNavigator, MessageSender messageSender) {
        super(browserFragment, notificationNavigator);
        this.locator = messageSender;
    }
}
