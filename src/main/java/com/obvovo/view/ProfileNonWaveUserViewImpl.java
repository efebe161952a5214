/*
 * Shows the profile of a user who is outside the wave: a name, a phone number, and buttons to wave
 * now or send an invitation over one of four channels. The user arrives as a serializable argument
 * and is passed to the presenter in onViewCreated. Each button click is forwarded unchanged to the
 * matching presenter method. setName, setPhone and hideInviteByEmail let callers fill in or trim
 * the screen.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.ProfileNavigator;
import com.obvovo.presenter.ProfileNonWaveUserPresenter;

public class ProfileNonWaveUserViewImpl extends BaseViewImpl<ProfileNonWaveUserPresenter> implements BaseView {

    private TextView nameText;
    private TextView phoneText;

    private Button waveNowButton;
    private Button inviteBySmsButton;
    private Button inviteByEmailButton;
    private Button inviteByWhatsappButton;
    private Button inviteByMessengerButton;

    /**
     * The user is stored under "user", the key onViewCreated reads back.
     */
    public static ProfileNonWaveUserViewImpl newInstance(User user) {
        ProfileNonWaveUserViewImpl fragment = new ProfileNonWaveUserViewImpl();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the e-mail invite button from the layout; nothing in this class shows it again.
     */
    public void hideInviteByEmail() {
        inviteByEmailButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only delegates to the base class.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the fragment was created through newInstance with a User argument.
        presenter.loadUser((User) getArguments().getSerializable("user"));
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setPhone(String phone) {
        phoneText.setText(phone);
    }

    @Override
    protected String getTitle() {
        // An empty title, not null as on the map screen.
        return "";
    }

    @Override
    protected void bindViews(View view) {
        nameText = view.findViewById(R.id.tvProfileNWUName);
        phoneText = view.findViewById(R.id.tvProfileNWUPhone);

        waveNowButton = view.findViewById(R.id.btnProfileNWUWaveNow);
        inviteBySmsButton = view.findViewById(R.id.btnProfileNWUInviteBySms);
        inviteByEmailButton = view.findViewById(R.id.btnProfileNWUInviteByEmail);
        inviteByWhatsappButton = view.findViewById(R.id.btnProfileNWUInviteByWhatsapp);
        inviteByMessengerButton = view.findViewById(R.id.btnProfileNWUInviteByFacebookMessenger);
    }

    @Override
    protected void setupListeners() {
        waveNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWaveNowClicked();
            }
        });

        inviteBySmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteBySmsClicked();
            }
        });

        inviteByEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteByEmailClicked();
            }
        });

        inviteByWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteByWhatsappClicked();
            }
        });

        inviteByMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteByMessengerClicked();
            }
        });
    }

    @Override
    protected ProfileNonWaveUserPresenter createPresenter() {
        // The host activity must implement ProfileNavigator, or this cast throws.
        return AppComponent.getInstance().createProfileNonWaveUserPresenter(this, (ProfileNavigator) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_profile_non_wave_user;
    }

    @Override
    public String getViewName() {
        return "ProfileNonWaveUserView";
    }
}
