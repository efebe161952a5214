/*
 * One click handler serves every control on the profile screen. ProfileView creates one instance
 * per view with a fixed action id, and onClick switches on that id to run the matching step
 * against the ProfileView and its ProfilePresenter4. Most branches first call resetNameEditor to
 * leave name edit mode, then log through the view's logger and navigate through the presenter's
 * model. The heavier branches build the logout dialog, start an external activity, or register the
 * edited name on a background thread.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvovo.R;
import com.obvovo.components.BelvalioUtilsAndroid;
import com.obvovo.navigator.MainNavigatorImpl;

import java.util.Objects;

import app.dialog.BelvalioDialog;
import app.dialog.WaveAlertDialog;
import app.presenter.EraseWaveListener;
import app.presenter.InstallBelvalioAction;
import app.presenter.ProfilePresenter4;
import app.presenter.ProfileUserLoadCallback;
import app.usecase.RegisterUserTask;
import app.usecase.UseCaseBundle;
import app.util.ExceptionUtils;

public final class ProfileOptionClickListener implements View.OnClickListener {
  /**
   * Set once per instance. The values in use are 0 to 15; 15 and any other value without its own
   * case are handled by the default branch.
   */
  public final int actionId;
  public final ProfileView profileView;

  @Override
  public final void onClick(View view) {
    int action = actionId;
    int defaultActionId = ProfileView.DEFAULT_ACTION_ID;

    switch (action) {
      // Cancel button: only leaves edit mode, which discards the typed name.
      case 0:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          return;
        }
      // Ids 1, 2 and 10 to 15 share one pattern: leave edit mode, optionally log a tracking event,
      // then make a single presenter or model call.
      case 1:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          profile.logger.trackAboutClicked();
          ((ProfilePresenter4) profile.presenter).model.showContactsLoading();
          return;
        }
      case 2:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          ((ProfilePresenter4) profile.presenter).refreshAuthState();
          return;
        }
      // Action button: builds a confirmation dialog whose title embeds the user's own msisdn and
      // whose highlighted text repeats it in parentheses, so 12345 gives "(12345)". Nothing
      // happens until the dialog is answered; its listener is an EraseWaveListener on the
      // presenter.
      case 3:
        {
          ProfileView profile = this.profileView;
          ProfilePresenter4 presenter = (ProfilePresenter4) profile.presenter;
          MainNavigatorImpl mainNavigatorImpl = (MainNavigatorImpl) presenter.model;
          WaveAlertDialog waveAlertDialog = new WaveAlertDialog(mainNavigatorImpl, null);
          String formattedString = presenter.getFormattedString(R.string.logout_dialog_title, presenter.sessionStore.getOwnMsisdn());
          StringBuilder sb = new StringBuilder();
          sb.append('(');
          sb.append(presenter.sessionStore.getOwnMsisdn());
          sb.append(')');
          waveAlertDialog.title = formattedString;
          waveAlertDialog.highlightText = sb.toString();
          waveAlertDialog.positiveText = presenter.getString2(R.string.logout_dialog_positive_button);
          waveAlertDialog.positiveButtonBackground = R.drawable.red_button;
          waveAlertDialog.negativeText = presenter.getString2(R.string.logout_dialog_negative_button);
          waveAlertDialog.body = presenter.getString2(R.string.logout_dialog_body);
          waveAlertDialog.listener = new EraseWaveListener(presenter);
          waveAlertDialog.show();
          return;
        }
      // Facebook item. showFacebookConnected can later remove this listener from the row.
      case 4:
        {
          ProfileView profile = this.profileView;
          ((ProfilePresenter4) profile.presenter).model.showMainTabs();
          return;
        }
      // Belvalio item. isPending is cleared before the attempt and set to true only when no
      // activity can handle the intent, in which case the install dialog is shown.
      case 5:
        {
          ProfileView profile = this.profileView;
          ProfilePresenter4 presenter = (ProfilePresenter4) profile.presenter;
          Objects.requireNonNull(presenter);
          try {
            presenter.isPending = false;
            BelvalioUtilsAndroid belvalioUtilsAndroid = BelvalioUtilsAndroid.INSTANCE;
            Intent createBelvalioIntent = BelvalioUtilsAndroid.createBelvalioIntent();
            // Started from the activity with request code 7; ProfileView.onActivityResult acts
            // only on 1001.
            presenter.view.requireActivity().startActivityForResult(createBelvalioIntent, 7);
          } catch (ActivityNotFoundException e) {
            presenter.settings.info("ProfilePresenter", "Belvalio activity not found, asking user to install it");
            presenter.isPending = true;
            BelvalioDialog.Companion companion = BelvalioDialog.Companion;
            FragmentActivity requireActivity = presenter.view.requireActivity();
            companion.show(requireActivity, null, new InstallBelvalioAction(presenter));
          } catch (Exception e) {
            Exception normalized = ExceptionUtils.normalize(e);
            presenter.settings.error("ProfilePresenter", "Error attempting to open belvalio", normalized);
            presenter.view.showMessage(R.string.error_generic);
          }
          return;
        }
      case 6:
        {
          ProfileView profile = this.profileView;
          ((ProfilePresenter4) profile.presenter).model.showMembers();
          return;
        }
      // Done button. The name is read first, then the keyboard is hidden and progress is shown.
      // RegisterUserTask runs on a new thread and reports back through ProfileUserLoadCallback.
      // Edit mode is not reset here.
      case 7:
        {
          ProfileView profile = this.profileView;
          profile.logger.trackNameSaved();
          ProfilePresenter4 presenter = (ProfilePresenter4) profile.presenter;
          String name = profile.nameField.getText().toString();
          presenter.model.hideKeyboard();
          presenter.view.showProgress();
          UseCaseBundle useCaseBundle = presenter.locationUseCase;
          ProfileUserLoadCallback profileUserLoadCallback = new ProfileUserLoadCallback(presenter);
          Objects.requireNonNull(useCaseBundle);
          // Each click starts a separate thread running its own RegisterUserTask.
          new Thread(new RegisterUserTask(useCaseBundle, name, profileUserLoadCallback)).start();
          return;
        }
      // Invite button: edit mode needs no reset because action 9 hides this button while editing.
      case 8:
        {
          ProfileView profile = this.profileView;
          profile.logger.trackInviteClicked();
          ((ProfilePresenter4) profile.presenter).model.showPrompt();
          return;
        }
      // Bound to nameText; enters edit mode. The field is
      // filled with the current name and the cursor is placed at its end, e.g. "Ann" gives
      // selection 3.
      case 9:
        {
          ProfileView profile = this.profileView;
          profile.nameText.setVisibility(View.GONE);
          profile.friendsText.setVisibility(View.GONE);
          profile.msisdnText.setVisibility(View.GONE);
          profile.nameField.setText(profile.nameText.getText());
          profile.nameField.setSelection(profile.nameText.getText().length());
          profile.inviteButton.setVisibility(View.GONE);
          profile.editableNameLayout.setVisibility(View.VISIBLE);
          profile.editableNameLayout.requestFocus();
          ((ProfilePresenter4) profile.presenter).model.showKeyboard();
          return;
        }
      case 10:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          ((ProfilePresenter4) profile.presenter).model.showDrawer();
          return;
        }
      // Walkthrough item: the walkthrough flag is marked through avatarUseCase before navigating
      // to showNewChat.
      case 11:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          profile.logger.trackWalkthroughClicked();
          ProfilePresenter4 presenter = (ProfilePresenter4) profile.presenter;
          presenter.avatarUseCase.markWalkthroughAfterLogin();
          presenter.model.showNewChat();
          return;
        }
      case 12:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          profile.logger.trackChooseClicked();
          ((ProfilePresenter4) profile.presenter).model.showRating();
          return;
        }
      case 13:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          profile.logger.trackLegalClicked();
          ((ProfilePresenter4) profile.presenter).model.showNotifications();
          return;
        }
      case 14:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          profile.logger.trackFaqClicked();
          ((ProfilePresenter4) profile.presenter).model.hideAbout();
          return;
        }
      // Reached by adsItem (id 15) and by any id without its own case.
      default:
        {
          ProfileView profile = this.profileView;
          profile.resetNameEditor();
          profile.logger.trackAdsClicked();
          ((ProfilePresenter4) profile.presenter).model.showAbout();
          return;
        }
    }
  }

  public ProfileOptionClickListener(ProfileView profileView, int actionId) {
    this.actionId = actionId;
    this.profileView = profileView;
  }
}
