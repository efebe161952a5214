/*
 * Offers three ways to pick a new profile picture: camera, gallery or Facebook, each a clickable
 * layout. Every click first calls the matching open method on repository, then tells the presenter
 * which option was chosen. The presenter is also notified when the fragment starts, and through
 * showLoading2 and hideLoading3.
 */
package com.obvovo.view;

import android.view.View;
import android.widget.LinearLayout;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.ChangeProfilePictureNavigator;
import com.obvovo.presenter.ChangeProfilePicturePresenter;

public class ChangeProfilePictureViewImpl extends BaseViewImpl<ChangeProfilePicturePresenter> {

    private LinearLayout takePictureButton;

    private LinearLayout chooseLibraryButton;

    private LinearLayout facebookButton;

    public static ChangeProfilePictureViewImpl newInstance() {
        return new ChangeProfilePictureViewImpl();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_profile_picture);
    }

    @Override
    protected void bindViews(View view) {
        takePictureButton = (LinearLayout) view.findViewById(R.id.btnTakePicture);
        chooseLibraryButton = (LinearLayout) view.findViewById(R.id.btnChooseFromLibrary);
        facebookButton = (LinearLayout) view.findViewById(R.id.btnFacebookPhoto);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen notifies the presenter again.
        presenter.onViewStarted();
    }

    @Override
    protected void setupListeners() {
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In all three listeners, the repository call comes before the presenter callback.
                repository.openCamera();
                presenter.onTakePictureClicked();
            }
        });

        chooseLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repository.openGallery();
                presenter.onChooseFromLibraryClicked();

            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repository.openFacebook();
                presenter.onFacebookClicked();
            }
        });
    }

    @Override
    protected ChangeProfilePicturePresenter createPresenter() {
        // The host activity is cast to the navigator type. An activity that does not implement it
        // throws ClassCastException here.
        return AppComponent.getComponent().changeProfilePicturePresenter(this, (ChangeProfilePictureNavigator) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_change_profile_picture;
    }

    public void showLoading2() {
        presenter.onLoadingShown();
    }

    public void hideLoading3() {
        presenter.onLoadingHidden();
    }

    @Override
    public String getViewName() {
        return "ChangeProfilePictureView";
    }
}
