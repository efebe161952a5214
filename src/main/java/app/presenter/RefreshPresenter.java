/*
 * Presenter for a BrowserView that holds a MessageSender and UserSettings. Its only behavior is
 * hiding progress when onResultCode receives 100.
 */
package app.presenter;

import app.core.UserSettings;
import app.core2.MessageSender;
import app.navigator.NotificationNavigator;
import app.ui.BrowserView;

public class RefreshPresenter extends BasePresenter<BrowserView, NotificationNavigator> {
    public String title;
    public UserSettings prefs;
    public MessageSender chatRepository;

    public RefreshPresenter(BrowserView browserView, NotificationNavigator notificationNavigator, MessageSender chatRepository2, UserSettings userPreferences) {
        super(browserView, notificationNavigator);
        this.chatRepository = chatRepository2;
        this.prefs = userPreferences;
    }

   /**
    * Any code other than 100 is ignored, so the progress indicator stays as it was.
    */
   public void onResultCode(int n) {
       if (n == 100) {
           this.view.hideProgress();
       }
   }

}
