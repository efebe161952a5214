/*
 * Profile screen for a user, showing nickname and msisdn with buttons to invite the user by SMS,
 * email, WhatsApp or Messenger. onViewCreated stores the "user" argument on the ProfilePresenter2,
 * and the invite handlers read p.user when clicked, so they depend on that assignment. With no
 * user argument, the screen shows a generic error and calls the model's showGpsDialog. The wave
 * now button only calls hideGpsDialog.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import app.di.AppComponent;
import app.navigator.GpsNavigator;
import app.presenter.BasePresenter;
import app.presenter.ProfilePresenter2;

public class ProfileNonWaveUserView extends BaseFragment {

    //////////////////////////////////////////////////////////////////////////////
    // UI ELEMENTS

    public TextView nicknameText;
    public TextView msisdnText;
    public Button waveNowButton;
    public Button inviteSmsButton;
    public Button inviteEmailButton;
    public Button inviteWhatsappButton;
    public Button inviteMessengerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getViewName() {
        return "ProfileNonWaveUserView";
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance();
        // The hosting activity must implement GpsNavigator, or this cast throws
        // ClassCastException.
        GpsNavigator router = (GpsNavigator)getActivity();

        return new ProfilePresenter2(this, router, component.createMediaCache());
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_profile_non_wave_user;
    }

    @Override
    public void initViews(View v) {
        nicknameText = v.findViewById(R.id.tvProfileNWUName);
        msisdnText = v.findViewById(R.id.tvProfileNWUPhone);
        waveNowButton = v.findViewById(R.id.btnProfileNWUWaveNow);
        inviteSmsButton = v.findViewById(R.id.btnProfileNWUInviteBySms);
        inviteEmailButton = v.findViewById(R.id.btnProfileNWUInviteByEmail);
        inviteWhatsappButton = v.findViewById(R.id.btnProfileNWUInviteByWhatsapp);
        inviteMessengerButton = v.findViewById(R.id.btnProfileNWUInviteByFacebookMessenger);
    }

    @Override
    public void setListeners() {
        waveNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePresenter2 p = (ProfilePresenter2)presenter;
                // Wave now does nothing here except ask the model to hide the GPS dialog.
                p.model.hideGpsDialog();
            }
        });

        inviteSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePresenter2 p = (ProfilePresenter2)presenter;
                // The SMS goes to the stored user's msisdn with the generic share text, and both
                // values are read at click time.
                p.router.shareBySms(p.getString2(R.string.share_generic_text), p.user.getMsisdn());
            }
        });

        inviteEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePresenter2 p = (ProfilePresenter2)presenter;
                // The email is addressed to the user's email; onViewCreated removes this button
                // when that email is null or empty.
                p.router.sendEmail(p.user.getEmail(), p.getString2(R.string.share_email_subject), p.getString2(R.string.share_email_content));
            }
        });

        inviteWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePresenter2 p = (ProfilePresenter2)presenter;
                // WhatsApp and Messenger sharing send only the generic text, with no recipient
                // taken from the user.
                p.router.shareByWhatsapp(p.getString2(R.string.share_generic_text));
            }
        });

        inviteMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePresenter2 p = (ProfilePresenter2)presenter;
                p.router.shareByMessenger(p.getString2(R.string.share_generic_text));
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProfilePresenter2 p = (ProfilePresenter2)presenter;

        Bundle args = getArguments();
        User user = (User) args.getSerializable("user");
        // p.user and the text views change only when the argument is present; otherwise the error
        // path below runs.
        if (user != null) {
            p.user = user;

            // Update text views.
            String nickname = user.getNickname();
            nicknameText.setText(nickname);
            String msisdn = user.getMsisdn();
            msisdnText.setText(msisdn);

            // Hide the email link when there is no email.
            if (TextUtils.isEmpty(user.getEmail())) {
                inviteEmailButton.setVisibility(View.GONE);
            }
        } else {
            // With no user the error message shows and the model opens the GPS dialog, while
            // p.user keeps whatever value the presenter already had.
            p.view.showMessage(R.string.error_generic);
            p.model.showGpsDialog();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
}
