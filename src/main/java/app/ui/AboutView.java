/*
 * Builds the About screen. It inflates view_about, wires six image buttons, a subscribe button and
 * an email field to a NewsletterPresenter, and fills a version label. Every listener and
 * onViewCreated cast the presenter back to NewsletterPresenter, so createPresenter must return
 * that type. Button clicks go to navigation methods on the presenter's model, while subscribing
 * goes through the presenter itself. onViewCreated reads the installed package's versionName
 * through the presenter's model and shows it after the app name.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.navigator.AboutNavigatorImpl;

import java.util.Objects;

import app.core2.DeviceInfoProvider;
import app.di.AppComponent;
import app.di.ComponentFactory;
import app.navigator.SignUpNavigator;
import app.presenter.BasePresenter;
import app.presenter.NewsletterPresenter;

public class AboutView extends BaseViewFragment {
  public ImageButton websiteButton;
  public ImageButton facebookButton;
  public ImageButton instagramButton;
  public ImageButton twitterButton;
  public ImageButton youtubeButton;
  public ImageButton linkedinButton;
  public Button subscribeButton;
  public EditText emailField;
  public TextView versionText;

  @Override public String getTitle() {
    return getString(R.string.profile_option_about);
  }

  @Override public BasePresenter createPresenter() {
    // The host activity must implement SignUpNavigator or this cast throws ClassCastException;
    // each presenter gets a fresh DeviceInfoProvider and transfer queue.
    ComponentFactory component = AppComponent.getInstance2();
    SignUpNavigator activity = (SignUpNavigator) getActivity();
    return new NewsletterPresenter(this, activity, new DeviceInfoProvider(), component.createTransferQueue());
  }

  @Override public int getLayoutId() {
    return R.layout.view_about;
  }

  @Override public void initViews(View view) {
    versionText = (TextView) view.findViewById(R.id.waveVersion);

    websiteButton = (ImageButton) view.findViewById(R.id.btnOpenWebsite);
    facebookButton = (ImageButton) view.findViewById(R.id.btnOpenFacebook);
    instagramButton = (ImageButton) view.findViewById(R.id.btnOpenInstagram);
    twitterButton = (ImageButton) view.findViewById(R.id.btnOpenTwitter);
    youtubeButton = (ImageButton) view.findViewById(R.id.btnOpenYoutube);
    linkedinButton = (ImageButton) view.findViewById(R.id.btnOpenLinkedin);

    emailField = (EditText) view.findViewById(R.id.etEmail);
    subscribeButton = (Button) view.findViewById(R.id.btnSubscribe);
  }

  @Override public void setListeners() {
    // Each image button triggers exactly one navigation call on the presenter's model and nothing
    // else.
    websiteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).model.showTerms();
      }
    });
    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).model.showPhoneInput();
      }
    });
    instagramButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).model.showProfileSetup();
      }
    });
    twitterButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).model.showPasswordInput();
      }
    });
    youtubeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).model.showCodeInput();
      }
    });
    linkedinButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).model.showWelcome();
      }
    });
    subscribeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((NewsletterPresenter) presenter).subscribe();
      }
    });

    // The keyboard's Done action subscribes the same way the subscribe button does; other action
    // ids are ignored.
    emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          ((NewsletterPresenter) presenter).subscribe();
        }
        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs after subscribe.
        return false;
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    NewsletterPresenter presenter = (NewsletterPresenter) this.presenter;
    AboutView aboutView = (AboutView) presenter.view;
    // The presenter's model is cast to AboutNavigatorImpl to reach the PackageManager and the
    // package name, so the model must be of that type here.
    PackageManager pm = ((AboutNavigatorImpl) presenter.model).getPackageManager();
    String version;
    try {
      // Flag 0 requests only the basic PackageInfo, which is enough for versionName.
      version = pm.getPackageInfo(((AboutNavigatorImpl) presenter.model).getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Objects.requireNonNull((AboutView) presenter.view);
      // If the package is not found, the error is logged and a fixed fallback string is used as
      // the version instead.
      presenter.settings.error("AboutView", "app version not fount, about wave version", e);
      version = "3";
    }
    // The label is the app_name string, a space, then the version. It is written through
    // presenter.view cast to AboutView.
    String about = presenter.getString2(R.string.app_name) + " " + version;
    aboutView.versionText.setText(about);
  }

  @Override public String getScreenName() {
    return "AboutView";
  }
}
