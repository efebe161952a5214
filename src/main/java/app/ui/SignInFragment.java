/*
 * Sign-in screen whose ViewAnimator flips between pages holding the phone entry (country code,
 * country name, number) and the password entry, while a SigninPresenter drives validation, the
 * next step and page changes. Field edits, the Next button and the Enter key all call into the
 * presenter. getPhoneNumber and getPassword expose the entered text. When the view is created, the
 * default country from the arguments is set, the welcome state is shown and a delayed task is
 * queued on the main thread.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.data.entity.Country;

import app.di.AppComponent;
import app.navigator.CountryCodeNavigator;
import app.presenter.BasePresenter;
import app.presenter.SigninPresenter;

public class SignInFragment extends BaseFragment {
    public EditText phoneInput;
    public EditText passwordInput;
    public Button nextButton;
    public ViewAnimator container;
    public TextView signinSubaction;
    public TextView phoneCodeView;
    public TextView countryNameView;
    public View.OnKeyListener enterKeyListener;
    public TextView passwordTitle;
    public TextView numberTitle;

    @Override
    public String getTitle() {
        return getString(R.string.btn_signin);
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance2();
        // The host activity must implement CountryCodeNavigator; the component supplies the
        // formatter, stores and session that the presenter takes.
        CountryCodeNavigator countryNavigator = (CountryCodeNavigator) getActivity();
        return new SigninPresenter(this,
                countryNavigator,
                component.createPhoneFormatter(),
                component.createMirrorSync(),
                component.createMessageRouter(),
                component.createSyncContext(),
                component.getUserSession(),
                component.createSubscriptionStore(),
                component.createCountStore());
    }

    /**
     * Only builds enterKeyListener here; setListeners attaches it, so initViews must run first.
     */
    @Override
    public void initViews(View view) {
        nextButton = view.findViewById(R.id.btnNext);
        container = view.findViewById(R.id.vaContainer);
        phoneInput = view.findViewById(R.id.etPhoneNumber);
        passwordInput = view.findViewById(R.id.etPassword);
        signinSubaction = view.findViewById(R.id.tvSigninSubaction);
        phoneCodeView = view.findViewById(R.id.tvPhoneCode);
        countryNameView = view.findViewById(R.id.tvCountryName);
        numberTitle = view.findViewById(R.id.tvNumberTitle);
        passwordTitle = view.findViewById(R.id.tvPasswordTitle);
        enterKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so one Enter press, which also sends ACTION_UP,
                // submits once.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter submits only when Next is enabled; otherwise returning false
                            // lets the key go on to default handling.
                            if (nextButton.isEnabled()) {
                                ((SigninPresenter) presenter).onNextClicked();
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        };
    }

    @Override
    public void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SigninPresenter) presenter).onNextClicked();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke revalidates the phone number in the presenter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SigninPresenter) presenter).validatePhone();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneInput.setOnKeyListener(enterKeyListener);

        // Tapping the dialling code asks the presenter's model to start country loading.
        phoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SigninPresenter) presenter).model.showCountryLoading();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each password change recomputes the submit state.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SigninPresenter) presenter).updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the inherited backArrowHidden flag before the view is created.
        backArrowHidden = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The default country from the arguments is set first, then the welcome state is shown
        // with smsSent false, then goBack runs.
        boolean smsSent = false;
        ((SigninPresenter) presenter).setCountry((Country) getArguments().getSerializable("default_country"));
        ((SigninPresenter) presenter).showWelcome(smsSent);
        ((SigninPresenter) presenter).goBack();

        // The Handler posts to the main thread, so DelayedPresenterTask runs there 3 seconds later
        // with this fragment.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedPresenterTask(this), 3000L);
    }

    @Override
    public String getViewName() {
        return "SignInView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_signin;
    }

    public String getPassword() {
        // Raw, untrimmed text; empty when nothing is typed.
        return passwordInput.getText().toString();
    }

    public String getPhoneNumber() {
        return phoneInput.getText().toString();
    }

    public void setUnderlinedSubaction(String text) {
        SpannableString content = new SpannableString(text);
        // The underline covers the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        signinSubaction.setText(content);
    }

    public void showNextPage() {
        // Animations are set before each switch, so next slides in from the right and out to the
        // left, and previous reverses that with the platform animations.
        container.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
        container.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        // ViewAnimator.showNext wraps around to the first child after the last.
        container.showNext();
    }

    public void showPreviousPage() {
        container.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        container.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        container.showPrevious();
    }
}
