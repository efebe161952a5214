/*
 * Fragment on BaseViewImpl whose layout holds a version label, six link buttons, an email field
 * and a subscribe button. Every click is forwarded unchanged to AboutPresenter. The presenter
 * reads the typed address through getEmail and writes results back through showEmailError and
 * setVersion. It is created in BaseViewImpl.onCreate with the host activity as its AboutNavigator,
 * and it is told the view is ready only after the views are bound.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.AboutNavigator;
import com.obvovo.presenter.AboutPresenter;

public class AboutViewImpl extends BaseViewImpl<AboutPresenter> implements MvpView {

    private ImageButton linkedinButton;
    private ImageButton youtubeButton;
    private ImageButton twitterButton;
    private ImageButton instagramButton;
    private ImageButton facebookButton;
    private ImageButton websiteButton;
    private TextView versionText;
    private EditText emailField;
    private Button subscribeButton;

    public static AboutViewImpl newInstance() {
        return new AboutViewImpl();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile_option_about);
    }

    /**
     * Runs from BaseViewImpl.onCreateView before setupListeners, so every field here is set by the
     * time a listener is attached.
     */
    @Override
    protected void bindViews(View v) {
        versionText = v.findViewById(R.id.waveVersion);
        websiteButton = v.findViewById(R.id.btnOpenWebsite);
        facebookButton = v.findViewById(R.id.btnOpenFacebook);
        instagramButton = v.findViewById(R.id.btnOpenInstagram);
        twitterButton = v.findViewById(R.id.btnOpenTwitter);
        youtubeButton = v.findViewById(R.id.btnOpenYoutube);
        linkedinButton = v.findViewById(R.id.btnOpenLinkedin);
        emailField = v.findViewById(R.id.etEmail);
        subscribeButton = v.findViewById(R.id.btnSubscribe);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle bundle) {
        super.onViewCreated(v, bundle);

        // Called after super.onViewCreated, so the toolbar title and back button are already set
        // up when the presenter starts filling the view, for example through setVersion.
        this.presenter.onViewReady();
    }

    @Override
    protected void setupListeners() {
        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openWebsite();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openFacebook();
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openInstagram();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openTwitter();
            }
        });

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openYoutube();
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openLinkedin();
            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.subscribe();
            }
        });

        // Pressing the keyboard's Done key subscribes the same way the button does. Returning
        // false leaves the event unconsumed, so the system's default handling of the action still
        // runs.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.subscribe();
                }
                return false;
            }
        });
    }

    @Override
    protected AboutPresenter createPresenter() {
        // The host activity must implement AboutNavigator, or the cast throws ClassCastException.
        // This runs from BaseViewImpl.onCreate, when the fragment is already attached.
        return AppComponent.getInstance().createAboutPresenter(this, (AboutNavigator) getActivity());
    }

    /**
     * Returns the raw text with no trimming, or an empty string when the field is blank.
     */
    public String getEmail() {
        return this.emailField.getText().toString();
    }

    public void showEmailError(String errorMessage) {
        this.emailField.setError(errorMessage);
    }

    public void setVersion(String version) {
        this.versionText.setText(version);
    }

    @Override
    public String getViewName() {
        return "AboutView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_about;
    }

}
