/*
 * Drives the multi-step sign-up screen as a view over SignupPresenter. It finds the name, phone
 * and password fields, the country-code and page labels and the photo-source buttons, and routes
 * typing, Enter and taps to the presenter and its navigator. Each field's text watcher calls its
 * own presenter check on every change, and Enter on the name and phone fields acts like the Next
 * button. When the view is created, it gives the presenter the default country from the arguments,
 * fills the step titles by platform level and schedules a deferred call three seconds later. A
 * ViewAnimator holds the steps, moved by showNextStep and showPreviousStep.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.di.AppComponent;
import app.navigator.CountryCodeNavigator;
import app.presenter.BasePresenter;
import app.presenter.SignupPresenter;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.Country;

import pl.droidsonroids.gif.GifImageView;

public class SignUpFragment extends BaseViewFragment {
    public Button nextButton;
    public ViewAnimator stepAnimator;
    public EditText phoneInput;
    public EditText nameInput;
    public TextView pageNumber;
    public TextView phoneCodeView;
    public TextView countryNameView;
    public LinearLayout pickFromLibraryButton;
    public LinearLayout takePictureButton;
    public LinearLayout facebookButton;
    public LinearLayout instagramButton;
    public ImageButton changePictureButton;
    public LinearLayout buttonsContainer;
    public RelativeLayout imageContainer;
    public AvatarImageView avatarView;
    public GifImageView loadingView;
    public TextView numberTitle;
    public TextView imageTitle;
    public EditText passwordInput;
    public TextView passwordTitle;
    public View.OnKeyListener enterKeyListener;

    @Override
    public String getTitle() {
        return getString(R.string.sign_up);
    }

    @Override
    public String getViewName() {
        return "SignUpView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_signup;
    }

    @Override
    public BasePresenter createPresenter() {
        // As on the forgot-password screen, the host activity must implement CountryCodeNavigator
        // or the cast throws; every collaborator comes from the AppComponent instance.
        AppComponent ac = AppComponent.getInstance2();
        CountryCodeNavigator navigator = (CountryCodeNavigator) getActivity();
        return new SignupPresenter(this, navigator, ac.createPhoneFormatter(), ac.createMirrorSync(), ac.createCallbackDispatcher(),
                ac.createMessageRouter(), ac.createDeviceHelper(), ac.createBackoffPolicy(), ac.createSyncContext(),
                ac.getUserSession(), ac.createJobQueue(), ac.createSchemaMigrator(), ac.createInviteStore(),
                ac.createSubscriptionStore(), ac.createCountStore());
    }



    @Override
    public void initViews(View view) {
        nextButton = (Button) view.findViewById(R.id.btnNext);
        stepAnimator = (ViewAnimator) view.findViewById(R.id.vaContainer);
        phoneInput = (EditText) view.findViewById(R.id.etPhoneNumber);
        nameInput = (EditText) view.findViewById(R.id.etName);
        pageNumber = (TextView) view.findViewById(R.id.tvPageNumber);
        phoneCodeView = (TextView) view.findViewById(R.id.tvPhoneCode);
        countryNameView = (TextView) view.findViewById(R.id.tvCountryName);
        pickFromLibraryButton = (LinearLayout) view.findViewById(R.id.btnChooseFromLibrary);
        takePictureButton = (LinearLayout) view.findViewById(R.id.btnTakePicture);
        facebookButton = (LinearLayout) view.findViewById(R.id.btnFacebookPhoto);
        instagramButton = (LinearLayout) view.findViewById(R.id.btnInstagramPhoto);
        changePictureButton = (ImageButton) view.findViewById(R.id.ibChangePicture);
        buttonsContainer = (LinearLayout) view.findViewById(R.id.llButtonsContainer);
        imageContainer = (RelativeLayout) view.findViewById(R.id.rlImageContainer);
        avatarView = (AvatarImageView) view.findViewById(R.id.rivImageProfile);
        loadingView = (GifImageView) view.findViewById(R.id.gifImageLoading);
        numberTitle = (TextView) view.findViewById(R.id.tvNumberTitle);
        imageTitle = (TextView) view.findViewById(R.id.tvImageTitle);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        passwordTitle = (TextView) view.findViewById(R.id.tvPasswordTitle);
        // Only ACTION_DOWN counts, so one press calls onNextClicked once, and a disabled Next
        // button blocks Enter as it blocks taps; the key is consumed only in that case.
        enterKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                /**
                 * Performs the same action as the "Next" button if the Enter key is pressed
                 *
                 * @param keyCode The code of the key that was pressed
                 * @param event   The full event info
                 */
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && nextButton.isEnabled()) {
                    ((SignupPresenter) presenter).onNextClicked();
                    return true;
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
                ((SignupPresenter)presenter).onNextClicked();
            }
        });
        // Every watcher acts in onTextChanged, so its presenter check runs on each keystroke with
        // the field's new text already in place; the other two callbacks are left empty.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SignupPresenter)presenter).validateName();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameInput.setOnKeyListener(enterKeyListener);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SignupPresenter)presenter).validatePhone();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneInput.setOnKeyListener(enterKeyListener);
        // The library and camera buttons differ only in the actionType they record (3 and 2) and
        // the permission name they pass to navigator.openWebPage; actionType is set first so it is
        // in place before the navigator call.
        pickFromLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupPresenter signupPresenter = (SignupPresenter) presenter;
                signupPresenter.actionType = 3;
                signupPresenter.navigator.openWebPage("android.permission.READ_EXTERNAL_STORAGE");
            }
        });
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupPresenter signupPresenter = (SignupPresenter) presenter;
                signupPresenter.actionType = 2;
                signupPresenter.navigator.openWebPage("android.permission.CAMERA");
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignupPresenter)presenter).navigator.showDefaultCountry();
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignupPresenter)presenter).fetchInstagramInfo();
            }
        });
        // Clearing the avatar before showing the photo options returns the screen to the source
        // buttons with no picture kept.
        changePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupPresenter signupPresenter = (SignupPresenter) presenter;
                signupPresenter.avatar = null;
                signupPresenter.view.showPhotoOptions();
            }
        });
        phoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignupPresenter)presenter).navigator.showCountryLoading();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SignupPresenter)presenter).validateCode();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back arrow stays visible on this screen; unlike the forgot-password screen, nothing
        // is read from savedInstanceState.
        backArrowHidden = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SignupPresenter)presenter).setCountry((Country) getArguments().getSerializable("default_country"));
        // getArguments must carry a Country under default_country; setCountry runs before the step
        // titles are filled.
        SignupPresenter signupPresenter = (SignupPresenter) presenter;
        // Devices on API 23+ get two extra steps
        if (Build.VERSION.SDK_INT >= 23) {
            // The titles are appended in step order, so the entry at index i is the title for step
            // i+1.
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_1_of_6));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_2_of_6));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_3_of_6));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_4_of_6));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_5_of_6));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_6_of_6));
        } else {
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_1_of_4));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_2_of_4));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_3_of_4));
            signupPresenter.stepTitles.add(signupPresenter.getString(R.string.signup_screen_step_4_of_4));
        }
        ((SignupPresenter)presenter).hideKeyboard();
        // DeferredViewCall runs on the main looper 3000 ms after view creation, once the keyboard
        // has been hidden.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DeferredViewCall(this), 3000);
    }

    public String getName() {
        return nameInput.getText().toString();
    }

    public void showNextStep() {
        // getContext is passed straight to loadAnimation with no check, so this method and
        // showPreviousStep must be called while the fragment is attached.
        stepAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
        stepAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        stepAnimator.showNext();
    }

    public void showPreviousStep() {
        // Going back uses the platform's slide-in-left and slide-out-right animations, the mirror
        // of the app's right-to-left pair used for going forward.
        stepAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        stepAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        stepAnimator.showPrevious();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public String getPhoneNumber() {
        return phoneInput.getText().toString();
    }

    public void setPageNumber(String pageTxt) {
        // The colour is set on every call before the text, so the label always ends up dark grey
        // whatever colour it had; this also needs an attached Context.
        pageNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_grey_dark));
        pageNumber.setText(pageTxt);
    }

    public void showPhotoOptions() {
        // Shows the source buttons, Facebook and Instagram included, and hides the picture
        // container; the change-picture button calls this after clearing the avatar.
        buttonsContainer.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.GONE);
        facebookButton.setVisibility(View.VISIBLE);
        instagramButton.setVisibility(View.VISIBLE);
    }

}
