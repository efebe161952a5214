/*
 * Runs the profile screen. It shows the user's nickname, msisdn and friend count, and lets the
 * user rename themselves inline, change the profile picture and open a set of option rows. Every
 * clickable view gets a ProfileOptionClickListener carrying an action id, and that listener drives
 * ProfilePresenter4 and its model. The name editor toggles between a read-only block (nameText,
 * friendsText, msisdnText, inviteButton) and editableNameLayout: action id 9 opens it and
 * resetNameEditor closes it. A picked image arrives in onActivityResult, is encoded to PNG bytes
 * and uploaded on a background thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.components.ProfileOptionItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

import app.di.AppComponent;
import app.navigator.BaseNavigatorActivity;
import app.navigator.MainNavigator;
import app.core2.FacebookHelper;
import app.presenter.BasePresenter;
import app.presenter.LoadAvatarAction;
import app.presenter.ProfileImageCallback;
import app.presenter.ProfilePresenter4;
import app.usecase.UpdatePhotoTask;
import app.usecase.UserSession;
import kotlin.Unit;

public class ProfileView extends BaseViewFragment {
  /**
   * Read by ProfileOptionClickListener; 0 is also the cancel button's action id.
   */
  public static final int DEFAULT_ACTION_ID = 0;

  public ImageButton changePictureButton;
  public Button inviteButton;
  public Button doneButton;
  public Button cancelButton;
  public Button actionButton;
  public TextView friendsText;
  public TextView nameText;
  public TextView msisdnText;
  public AvatarImageView avatarView;
  /**
   * Option rows; setListeners binds each one to a single action id.
   */
  public ProfileOptionItem adsItem;
  public ProfileOptionItem aboutItem;
  public ProfileOptionItem faqItem;
  public ProfileOptionItem chooseItem;
  public ProfileOptionItem legalItem;
  public ProfileOptionItem walkthroughItem;
  public ProfileOptionItem belvalioItem;
  public ProfileOptionItem facebookItem;
  public ProfileOptionItem passwordItem;
  public ProfileOptionItem creditsItem;
  public GifImageView loadingGif;
  /**
   * Visible only while the name is being edited; resetNameEditor hides it again.
   */
  public LinearLayout editableNameLayout;
  public EditText nameField;

  @Override public String getTitle() {
    return getString(R.string.profile);
  }

  @Override public BasePresenter createPresenter() {
    AppComponent component = AppComponent.getInstance2();
    MainNavigator activity = (MainNavigator) getActivity();
    Objects.requireNonNull(component);
    // The host activity must implement MainNavigator. The two generic caches are created with
    // Boolean and Unit type arguments, and the argument order must match the ProfilePresenter4
    // constructor.
    return new ProfilePresenter4(this, activity, component.createMapManager(), component.createCallbackDispatcher(),
        component.createDeviceHelper(), component.getUserSession(), component.createBackoffPolicy(),
        component.createSyncScheduler(), component.createJobQueue(), component.createBatchTask(),
        component.createCountStore(), component.<Boolean>createGenericCache(), component.<Unit>createGenericCache());
  }

  @Override public int getLayoutId() {
    return R.layout.view_profile;
  }

  @Override public void initViews(View view) {
    nameField = (EditText) view.findViewById(R.id.etName);
    doneButton = (Button) view.findViewById(R.id.btnDone);
    cancelButton = (Button) view.findViewById(R.id.btnCancel);
    inviteButton = (Button) view.findViewById(R.id.btnInvite);
    nameText = (TextView) view.findViewById(R.id.tvName);
    friendsText = (TextView) view.findViewById(R.id.tvFriendsOnWave);
    msisdnText = (TextView) view.findViewById(R.id.tvUserMsisdn);
    editableNameLayout = (LinearLayout) view.findViewById(R.id.rlEditableName);
    changePictureButton = (ImageButton) view.findViewById(R.id.ibChangePicture);
    avatarView = (AvatarImageView) view.findViewById(R.id.rivImageProfile);
    walkthroughItem = (ProfileOptionItem) view.findViewById(R.id.poiWalktrough);
    chooseItem = (ProfileOptionItem) view.findViewById(R.id.poiChoose);
    legalItem = (ProfileOptionItem) view.findViewById(R.id.poiLegal);
    faqItem = (ProfileOptionItem) view.findViewById(R.id.poiFaq);
    adsItem = (ProfileOptionItem) view.findViewById(R.id.poiAds);
    aboutItem = (ProfileOptionItem) view.findViewById(R.id.poiAbout);
    passwordItem = (ProfileOptionItem) view.findViewById(R.id.poiPassword);
    creditsItem = (ProfileOptionItem) view.findViewById(R.id.poiCredits);
    facebookItem = (ProfileOptionItem) view.findViewById(R.id.poiFacebook);
    belvalioItem = (ProfileOptionItem) view.findViewById(R.id.poiBelvalio);
    loadingGif = (GifImageView) view.findViewById(R.id.gifImageLoading);
    actionButton = (Button) view.findViewById(R.id.btnAction);
    // The action button reuses the logout dialog's positive label; it opens that dialog through
    // action id 3.
    actionButton.setText(getString(R.string.logout_dialog_positive_button));
  }

  @Override public void setListeners() {
    nameField.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      // Done is enabled only for non-empty text: "" disables it, while "A" or even a single space
      // enables it. Clearing the field in resetNameEditor therefore also disables it.
      @Override public void onTextChanged(CharSequence userNameText, int i, int i1, int i2) {
        BasePresenter profilePresenter = (ProfilePresenter4) presenter;
        String text = userNameText.toString();
        ProfileView profileView = (ProfileView) profilePresenter.view;
        boolean enabled = !TextUtils.isEmpty(text);
        profileView.doneButton.setEnabled(enabled);
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
    // These ids select branches in ProfileOptionClickListener's switch, and 15 reaches its default
    // branch, so changing an id changes which action a view runs.
    this.cancelButton.setOnClickListener(new ProfileOptionClickListener(this, 0));
    this.doneButton.setOnClickListener(new ProfileOptionClickListener(this, 7));
    this.inviteButton.setOnClickListener(new ProfileOptionClickListener(this, 8));
    this.nameText.setOnClickListener(new ProfileOptionClickListener(this, 9));
    this.changePictureButton.setOnClickListener(new ProfileOptionClickListener(this, 10));
    this.walkthroughItem.setOnClickListener(new ProfileOptionClickListener(this, 11));
    this.chooseItem.setOnClickListener(new ProfileOptionClickListener(this, 12));
    this.legalItem.setOnClickListener(new ProfileOptionClickListener(this, 13));
    this.faqItem.setOnClickListener(new ProfileOptionClickListener(this, 14));
    this.adsItem.setOnClickListener(new ProfileOptionClickListener(this, 15));
    this.aboutItem.setOnClickListener(new ProfileOptionClickListener(this, 1));
    this.passwordItem.setOnClickListener(new ProfileOptionClickListener(this, 2));
    this.actionButton.setOnClickListener(new ProfileOptionClickListener(this, 3));
    this.facebookItem.setOnClickListener(new ProfileOptionClickListener(this, 4));
    this.belvalioItem.setOnClickListener(new ProfileOptionClickListener(this, 5));
    this.creditsItem.setOnClickListener(new ProfileOptionClickListener(this, 6));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only successful results with request code 1001 are handled; cancelled picks and other codes
    // do nothing beyond the call to super.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 1001:
          // The picker must return the image Uri under MediaStore.EXTRA_OUTPUT in the result
          // intent.
          final Uri imageInLocalPath = (Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
          loadingGif.setVisibility(View.VISIBLE);
          ProfilePresenter4 profilePresenter = (ProfilePresenter4) presenter;
          Objects.requireNonNull(profilePresenter);
          try {
            // Decodes the full image into memory through the application context's ContentResolver
            // on the calling thread; only the upload runs in the background.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(((BaseNavigatorActivity) profilePresenter.model)
                .getApplicationContext().getContentResolver(), imageInLocalPath);
            UserSession photoUploader = profilePresenter.waveRepository;
            Objects.requireNonNull(profilePresenter.getSessionUseCase);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100; the bytes hold the
            // whole encoded image.
            bitmap.compress(format, 100, stream);
            byte[] bytes = stream.toByteArray();
            // The callback keeps both the Uri and the decoded bitmap alongside the presenter.
            ProfileImageCallback callback = new ProfileImageCallback(profilePresenter, imageInLocalPath, bitmap);
            Objects.requireNonNull(photoUploader);
            // UpdatePhotoTask runs on a new Thread and uses the UserSession from waveRepository as
            // the uploader.
            new Thread(new UpdatePhotoTask(photoUploader, bytes, callback)).start();
          } catch (IOException e) {
            // An IOException from reading the image is logged, the loading indicator is hidden, and
            // no upload is started.
            profilePresenter.settings.error("ProfilePresenter", "addUriPicture failed for " + imageInLocalPath, e);
            loadingGif.setVisibility(View.GONE);
          }
          break;
      }
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills the read-only block from sessionStore, reading presenter.view again before each use.
    ProfilePresenter4 presenter = (ProfilePresenter4) this.presenter;
    ProfileView profileView = presenter.view;
    String loggedNickname = presenter.sessionStore.getNickname();
    profileView.nameText.setText(loggedNickname);
    profileView = presenter.view;
    String loggedMsisdn = presenter.sessionStore.getOwnMsisdn();
    profileView.msisdnText.setText(loggedMsisdn);
    // The friend count is the size of getWaveTypeUsers. It is tracked as an event name (4 users
    // gives FRIENDS_COUNT_4) and formatted into profile_number_of_friends_on_wave.
    int dataSize = presenter.profileRepository.userStore.getWaveTypeUsers().size();
    presenter.settings.track("FRIENDS_COUNT_" + dataSize);

    profileView = presenter.view;
    profileView.friendsText.setText(profileView.getString(R.string.profile_number_of_friends_on_wave, dataSize));
    presenter.bindUserProfile();
    // Avatar loading is left to a LoadAvatarAction that observes meetingPointStore.
    presenter.meetingPointStore.observe(new LoadAvatarAction(presenter));
    // When an app password exists, the password row is retitled with its change label; otherwise
    // the title from the layout stays.
    if (presenter.sessionStore.isAppPasswordSet()) {
      profileView = presenter.view;
      String passwordChange = presenter.getString2(R.string.profile_option_password_change);
      profileView.passwordItem.setTitle(passwordChange);
    }
    FacebookHelper waveUseCase = presenter.waveUseCase;
    Objects.requireNonNull(waveUseCase);
    // A non-null current Facebook AccessToken marks the account as connected. The presenter's
    // FacebookHelper must be non-null even though only the static token is checked.
    if (AccessToken.getCurrentAccessToken() != null) {
      profileView = presenter.view;
      String facebookTitle = presenter.getString2(R.string.profile_option_facebook_connected);
      profileView.showFacebookConnected(facebookTitle);
    }
  }

  /**
   * Shows the connected state and makes the row inert by removing its click listener and its
   * clickability, so action id 4 no longer fires from it.
   */
  public void showFacebookConnected(String facebookConnected) {
    facebookItem.setTitle(facebookConnected);
    facebookItem.actionIcon.setImageResource(R.drawable.ic_checked);
    facebookItem.setOnClickListener(null);
    facebookItem.setClickable(false);
  }

  /**
   * Leaves name edit mode and reverses action id 9. Clearing nameField fires the TextWatcher and
   * disables doneButton, the read-only views and the invite button come back, the editor is
   * hidden, and the keyboard is closed. Any typed name is discarded.
   */
  public void resetNameEditor() {
    nameField.setText("");
    nameText.setVisibility(View.VISIBLE);
    friendsText.setVisibility(View.VISIBLE);
    msisdnText.setVisibility(View.VISIBLE);
    editableNameLayout.setVisibility(View.GONE);
    inviteButton.setVisibility(View.VISIBLE);
    ((ProfilePresenter4) presenter).model.hideKeyboard();
  }

  @Override public String getScreenName() {
    return "ProfileView";
  }

}
