/*
 * Presenter that takes the profile picture URI, requested at 800 by 800, from the current Facebook
 * profile and passes it to the model to start an image crop. The model is cast to
 * ImagePickerActivity for this. When no profile is loaded yet, it registers a ProfileTracker and
 * does the same once the profile changes.
 */
package app.presenter;

import android.net.Uri;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

import app.ui.ChangeProfilePictureFragment;
import app.navigator.SettingsNavigator;
import app.navigator.ImagePickerActivity;
import app.core2.FacebookHelper;
import app.usecase.SignInServiceHolder;
import app.usecase.SocialInfoService;

public class ProfilePresenter3 extends BasePresenter<ChangeProfilePictureFragment, SettingsNavigator> {

    public FacebookHelper profileStore;

    public ProfilePresenter3(ChangeProfilePictureFragment view,
                      SettingsNavigator navigator,
                      FacebookHelper profileStore,
                      SignInServiceHolder signInServiceHolder,
                      SocialInfoService socialInfoService) {
        super(view, navigator);
        this.profileStore = profileStore;
    }

    public final void loadProfilePicture() {
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            // A null URI ends the call without a crop.
            Uri photo = currentProfile.getProfilePictureUri(800, 800);
            if (photo != null) {
                ((ImagePickerActivity) model).startImageCrop(photo);
            }
        } else {
            // The tracker is referenced only locally and stops tracking on its first callback, so
            // it starts at most one crop.
            ProfileTracker mProfileTracker = new ProfileTracker() {
                @Override
                public void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                    this.stopTracking();
                    Profile profile = newProfile;
                    Uri photo = profile.getProfilePictureUri(800, 800);
                    if (photo != null) {
                        ((ImagePickerActivity) model).startImageCrop(photo);
                    }
                }
            };
            mProfileTracker.startTracking();
        }
    }
}
