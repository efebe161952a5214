/*
 * Shows a sharing screen that switches between an active and an inactive container. The active
 * state includes an avatar, a link, time texts and stop/extend buttons. Share-button, stop, extend
 * and link-row taps are forwarded to UnidirectionalPresenter, and the presenter pushes content
 * back through the show methods. onViewCreated, onResume and onPause are also forwarded, so the
 * presenter can start and stop work that depends on the screen being visible. The presenter comes
 * from the hosting activity, which must implement UnidirectionalNavigator.
 */
package com.obvovo.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.UnidirectionalNavigator;
import com.obvovo.presenter.UnidirectionalPresenter;

public class UnidirectionalViewImpl extends BaseViewImpl<UnidirectionalPresenter>
        implements MvpView {
    public static UnidirectionalViewImpl newInstance() {
        return new UnidirectionalViewImpl();
    }

    private ImageButton smsButton;
    private ImageButton messengerButton;
    private ImageButton whatsappButton;
    private ImageButton twitterButton;
    private ImageButton emailButton;
    private ImageButton moreButton;
    /**
     * Exactly one of activeContainer and inactiveContainer is visible after either state method
     * runs; linkContainer is clickable as a whole row.
     */
    private LinearLayout activeContainer;
    private LinearLayout inactiveContainer;
    private LinearLayout linkContainer;
    private AvatarImageView avatarImage;
    private TextView timeLeftText;
    private TextView timeText;
    private TextView linkText;
    private Button stopButton;
    private Button extendButton;

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Only the two containers are toggled; their contents are updated separately through
     * showTimeLeft, showTimeText, showLink, showUser and showAvatar.
     */
    public void showActiveState() {
        activeContainer.setVisibility(View.VISIBLE);
        inactiveContainer.setVisibility(View.GONE);
    }

    /**
     * Unlike showActiveState, this notifies the presenter after the switch, so follow-up work runs
     * only once the inactive container is visible. Calling showInactiveState from
     * onInactiveStateShown would recurse without end.
     */
    public void showInactiveState() {
        activeContainer.setVisibility(View.GONE);
        inactiveContainer.setVisibility(View.VISIBLE);
        presenter.onInactiveStateShown();
    }

    @Override
    protected void bindViews(View view) {
        smsButton = view.findViewById(R.id.btnUniShareSms);
        messengerButton = view.findViewById(R.id.btnUniShareFacebookMessenger);
        whatsappButton = view.findViewById(R.id.btnUniShareWhatsapp);
        twitterButton = view.findViewById(R.id.btnUniShareTwitter);
        emailButton = view.findViewById(R.id.btnUniShareEmail);
        moreButton = view.findViewById(R.id.btnUniShareMore);
        activeContainer = view.findViewById(R.id.llUnidirectionalActive);
        inactiveContainer = view.findViewById(R.id.llUnidirectionalInactive);
        linkContainer = view.findViewById(R.id.llUnidirectionalLink);
        avatarImage = view.findViewById(R.id.rivImageUnidirectional);
        timeLeftText = view.findViewById(R.id.tvUnidirectionalTimeLeft);
        timeText = view.findViewById(R.id.tvUnidirectionalTimeText);
        linkText = view.findViewById(R.id.tvUnidirectionalLink);
        stopButton = view.findViewById(R.id.btnUniStop);
        extendButton = view.findViewById(R.id.btnUniExtend);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The base call runs first, then the presenter; onResume uses the same order, so the
     * presenter's pause and resume calls pair with the fragment's own.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the presenter the view is ready only after the base onViewCreated has run.
        presenter.onViewCreated();
    }

    @Override
    protected void setupListeners() {
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSmsClicked();
            }
        });

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMessengerClicked();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWhatsappClicked();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTwitterClicked();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onEmailClicked();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMoreClicked();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onStopClicked();
            }
        });

        extendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onExtendClicked();
            }
        });

        // The whole link row is the tap target, not just the link text inside it.
        linkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLinkClicked();
            }
        });
    }

    @Override
    protected UnidirectionalPresenter createPresenter() {
        // The host activity must implement UnidirectionalNavigator, otherwise this cast throws.
        return AppComponent.getInstance().unidirectionalPresenter(this,
                (UnidirectionalNavigator) getActivity());
    }

    /**
     * The avatar can be set two ways: from a User through AvatarImageView.setUser, or from a ready
     * bitmap through showAvatar.
     */
    public void showUser(User user) {
        avatarImage.setUser(user);
    }

    public void showAvatar(Bitmap avatar) {
        avatarImage.setImageBitmap(avatar);
    }

    public void showLink(String link) {
        linkText.setText(link);
    }

    /**
     * The strings are shown exactly as given, so any formatting of the remaining time is done by
     * the caller.
     */
    public void showTimeLeft(String timeLeft) {
        timeLeftText.setText(timeLeft);
    }

    public void showTimeText(String timeText) {
        this.timeText.setText(timeText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_unidirectional;
    }

    @Override
    public String getScreenName() {
        return "UnidirectionalView";
    }
}
