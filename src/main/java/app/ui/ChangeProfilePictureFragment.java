/*
 * Offers three sources for a new profile picture and hands each choice to a ProfilePresenter3. The
 * camera and library buttons log the choice, then ask the presenter model for the matching Android
 * permission. The Facebook button loads the profile picture when a Facebook access token exists,
 * and otherwise calls the model's showPrivacy.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.obvovo.R;

import app.di.AppComponent;
import app.navigator.SettingsNavigator;
import app.presenter.BasePresenter;
import app.presenter.ProfilePresenter3;

public class ChangeProfilePictureFragment extends BaseViewFragment {
    public LinearLayout takePictureButton;
    public LinearLayout chooseFromLibraryButton;
    public LinearLayout facebookPhotoButton;

    @Override
    public String getTitle() {
        return getString(R.string.change_profile_picture);
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent appComponent = AppComponent.getInstance();
        // The hosting activity must implement SettingsNavigator, or this cast throws
        // ClassCastException.
        return new ProfilePresenter3(this, (SettingsNavigator) getActivity(),
                appComponent.createJobQueue(),
                appComponent.createSchemaMigrator(),
                appComponent.createInviteStore());
    }

    @Override
    public void initViews(View baseView) {
        takePictureButton = (LinearLayout) baseView.findViewById(R.id.btnTakePicture);
        chooseFromLibraryButton = (LinearLayout) baseView.findViewById(R.id.btnChooseFromLibrary);
        facebookPhotoButton = (LinearLayout) baseView.findViewById(R.id.btnFacebookPhoto);
    }

    @Override
    public void setListeners() {
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is logged before the permission request, so it is recorded even if
                // permission is later refused.
                logger.logTakePicture();
                ((ProfilePresenter3) presenter).model.requestPermission("android.permission.CAMERA");
            }
        });

        chooseFromLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.logChooseFromLibrary();
                ((ProfilePresenter3) presenter).model.requestPermission("android.permission.READ_EXTERNAL_STORAGE");
            }
        });

        facebookPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.logFacebookPhoto();
                ProfilePresenter3 profilePresenter = (ProfilePresenter3) presenter;
                // A null current token means no Facebook login is active, so the photo can't be
                // loaded yet.
                if (AccessToken.getCurrentAccessToken() != null) {
                    profilePresenter.loadProfilePicture();
                } else {
                    profilePresenter.model.showPrivacy();
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "ChangeProfilePictureView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_change_profile_picture;
    }
}
