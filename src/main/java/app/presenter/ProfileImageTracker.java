/*
 * Reacts to a Facebook profile change only once. It stops tracking, asks the new profile for an
 * 800 by 800 picture URI and, if there is one, starts image cropping through the signup navigator.
 */
package app.presenter;

import android.net.Uri;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.obvovo.navigator.SignupNavigatorImpl;

public class ProfileImageTracker extends ProfileTracker {

    public final SignupPresenter presenter;

    public ProfileImageTracker(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCurrentProfileChanged(Profile profile, Profile profile1) {
        // Stopping first keeps later profile changes from starting another crop.
        stopTracking();
        Uri url = profile1.getProfilePictureUri(800, 800);
        if (url!=null) {
            ((SignupNavigatorImpl) presenter.model).startImageCrop(url);
        }
    }

}
