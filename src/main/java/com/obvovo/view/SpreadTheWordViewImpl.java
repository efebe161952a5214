/*
 * Shows a set of share targets and sends each button tap to its own no-argument
 * SpreadTheWordPresenter method; all sharing behaviour lives in the presenter. bindViews looks up
 * eight buttons, and setupListeners then wires each of them, so the fields have to be bound before
 * the listeners are set. The presenter is built from the hosting activity, which must implement
 * SpreadTheWordNavigator. Unlike the signup and splash screens, the presenter is not told when the
 * view is created.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.SpreadTheWordNavigator;
import com.obvovo.presenter.SpreadTheWordPresenter;

public class SpreadTheWordViewImpl extends BaseViewImpl<SpreadTheWordPresenter>
        implements MvpView {
    public static SpreadTheWordViewImpl newInstance() {
        return new SpreadTheWordViewImpl();
    }

    /**
     * The fields mix AppCompatImageButton and ImageButton types. Because AppCompatImageButton
     * extends ImageButton, both get the same setOnClickListener wiring; each field type only needs
     * to be compatible with the widget inflated for its id.
     */
    private AppCompatImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton whatsappButton;
    private AppCompatImageButton snapchatButton;
    private ImageButton linkedinButton;
    private AppCompatImageButton instagramButton;
    private AppCompatImageButton slackButton;
    private AppCompatImageButton linkButton;

    @Override
    protected String getTitle() {
        return getString(R.string.spread_the_word_title);
    }

    /**
     * Each id has to exist in view_spread_the_word, because setupListeners calls methods on every
     * one of these fields without a null check.
     */
    @Override
    protected void bindViews(View view) {
        facebookButton = view.findViewById(R.id.btnSpreadFacebook);
        twitterButton = view.findViewById(R.id.btnSpreadTwitter);
        whatsappButton = view.findViewById(R.id.btnSpreadWhatsapp);
        snapchatButton = view.findViewById(R.id.btnSpreadSnapchat);
        linkedinButton = view.findViewById(R.id.btnSpreadLinkedin);
        instagramButton = view.findViewById(R.id.btnSpreadInstagram);
        slackButton = view.findViewById(R.id.btnSpreadSlack);
        linkButton = view.findViewById(R.id.btnSpreadLink);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds nothing after the base call, so nothing is pushed to the presenter when the view
     * appears; this screen only reacts to clicks.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each listener is a one-line forward that passes no data, so what happens for a given target
     * is decided entirely by the matching presenter method.
     */
    @Override
    protected void setupListeners() {
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFacebookClicked();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTwitterClicked();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWhatsappClicked();
            }
        });

        snapchatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSnapchatClicked();
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLinkedinClicked();
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInstagramClicked();
            }
        });

        slackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSlackClicked();
            }
        });

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLinkClicked();
            }
        });
    }

    @Override
    protected SpreadTheWordPresenter createPresenter() {
        // The host activity must implement SpreadTheWordNavigator, otherwise this cast throws.
        return AppComponent.getInstance().spreadTheWordPresenter(this,
                (SpreadTheWordNavigator) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_spread_the_word;
    }

    @Override
    public String getScreenName() {
        return "SpreadTheWordView";
    }
}
