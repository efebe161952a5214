/*
 * Ties a VideoAdFragment view to a ScreenNavigator model through BasePresenter, adding nothing
 * else.
 */
package app.presenter;

import app.navigator.ScreenNavigator;
import app.ui.VideoAdFragment;

public class ConfigPresenter extends BasePresenter<VideoAdFragment, ScreenNavigator> {

    public ConfigPresenter(VideoAdFragment view, ScreenNavigator model) {
        super(view, model);
    }

}
