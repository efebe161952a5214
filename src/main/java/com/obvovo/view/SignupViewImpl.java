/*
 * Runs a multi-step signup form inside a ViewAnimator, collecting name, phone number with a
 * country dialing code, password and a profile image. Every tap, keystroke and Enter press is
 * forwarded to SignupPresenter, which reads the fields back through the getters and drives the
 * screen through the show, focus, slide and visibility methods. When the view is created, the
 * default country from the arguments is passed to the presenter first, then the presenter is
 * notified, and then a fixed 3-second loading phase starts. The Enter shortcut on the name and
 * phone fields is gated by the same enabled flag as the next button.
 */
package com.obvovo.view;

import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.Country;
import com.obvovo.navigator.ForgotPasswordNavigator;
import com.obvovo.presenter.SignupPresenter;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class SignupViewImpl extends BaseViewImpl<SignupPresenter> implements MvpView {
    /**
     * Both values are stored as Serializable, so Country must stay serializable for the arguments
     * to survive fragment recreation. The "default_country" key must match the one read in
     * onViewCreated.
     */
    public static SignupViewImpl newInstance(Country defaultCountry, ArrayList<Country> countries) {
        SignupViewImpl fragment = new SignupViewImpl();
        Bundle args = new Bundle();
        args.putSerializable("default_country", defaultCountry);
        args.putSerializable("countries", countries);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Its enabled state is set by the presenter through setNextEnabled, and the Enter-key listener
     * checks the same flag, so a disabled button also blocks keyboard advancing.
     */
    private Button nextButton;
    /**
     * Holds one child per signup step; slideToNextStep and slideToPreviousStep move between
     * children with animations that match the direction.
     */
    private ViewAnimator viewAnimator;
    private EditText phoneField;
    private EditText nameField;
    /**
     * Step indicator that switches between plain grey text and underlined black text; its click
     * listener is attached and removed only through bindPageClick and clearPageClickListener.
     */
    private TextView pageNumber;
    private TextView phoneCode;
    private TextView countryName;
    private LinearLayout chooseFromLibraryButton;
    private LinearLayout takePictureButton;
    private LinearLayout facebookPhotoButton;
    private LinearLayout instagramPhotoButton;
    private ImageButton changePictureButton;
    private LinearLayout buttonsContainer;
    private RelativeLayout imageContainer;
    private AvatarImageView profileImage;
    private GifImageView loadingGif;
    private TextView numberTitle;
    private TextView imageTitle;
    private EditText passwordField;
    private TextView passwordTitle;

    /**
     * Shared by the name and phone fields; it has to be created before setupListeners attaches it,
     * otherwise those fields would receive a null listener.
     */
    private View.OnKeyListener keyListener;

    @Override
    protected String getTitle() {
        return getString(R.string.sign_up);
    }

    /**
     * Uses the platform slide-in-left/slide-out-right pair so going back looks like the reverse of
     * slideToNextStep. The animations are set again before every move because the animator keeps
     * whichever pair was assigned last.
     */
    public void slideToPreviousStep() {
        viewAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.slide_in_left));
        viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.slide_out_right));
        viewAnimator.showPrevious();
    }

    @Override
    protected void bindViews(View view) {
        nextButton = view.findViewById(R.id.btnNext);
        viewAnimator = view.findViewById(R.id.vaContainer);
        phoneField = view.findViewById(R.id.etPhoneNumber);
        nameField = view.findViewById(R.id.etName);
        pageNumber = view.findViewById(R.id.tvPageNumber);
        phoneCode = view.findViewById(R.id.tvPhoneCode);
        countryName = view.findViewById(R.id.tvCountryName);
        chooseFromLibraryButton = view.findViewById(R.id.btnChooseFromLibrary);
        takePictureButton = view.findViewById(R.id.btnTakePicture);
        facebookPhotoButton = view.findViewById(R.id.btnFacebookPhoto);
        instagramPhotoButton = view.findViewById(R.id.btnInstagramPhoto);
        changePictureButton = view.findViewById(R.id.ibChangePicture);
        buttonsContainer = view.findViewById(R.id.llButtonsContainer);
        imageContainer = view.findViewById(R.id.rlImageContainer);
        profileImage = view.findViewById(R.id.rivImageProfile);
        loadingGif = view.findViewById(R.id.gifImageLoading);
        numberTitle = view.findViewById(R.id.tvNumberTitle);
        imageTitle = view.findViewById(R.id.tvImageTitle);
        passwordField = view.findViewById(R.id.etPassword);
        passwordTitle = view.findViewById(R.id.tvPasswordTitle);

        // Enter key advances the form when the next button is enabled
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is matched, so a single Enter press, which also produces an
                // ACTION_UP, advances only once; returning true consumes the key, and any other
                // key returns false so it is still typed normally.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER) && nextButton.isEnabled()) {
                    presenter.onNextClicked();
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves the inherited skipDefaultSetup flag false, the opposite of the splash screen, and
        // sets it in onCreate before the view is created.
        skipDefaultSetup = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The country has to reach the presenter before presenter.onViewCreated runs. This
        // requires the fragment to have been built with newInstance; without arguments
        // getArguments() returns null and this line throws.
        presenter.onCountrySelected((Country) getArguments().getSerializable("default_country"));
        presenter.onViewCreated();
        // Runs on every view creation, including after recreation, so the 3-second loading phase
        // restarts each time.
        scheduleLoadingDone();
    }

    @Override
    protected void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNextClicked();
            }
        });

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No text is passed to the presenter; the field's current contents are available
                // through getName.
                presenter.onNameChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The name field gets the Enter shortcut, and the phone field gets it below with the same
        // listener instance.
        nameField.setOnKeyListener(keyListener);

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onPhoneChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneField.setOnKeyListener(keyListener);

        chooseFromLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onChooseFromLibrary();
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTakePicture();
            }
        });

        facebookPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFacebookPhoto();
            }
        });

        instagramPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInstagramPhoto();
            }
        });

        changePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onChangePicture();
            }
        });

        // Tapping the "+code" label hands control to the presenter; the label itself changes only
        // when showPhoneCode is called.
        phoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPhoneCodeClicked();
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void showProfileImage(Bitmap image) {
        profileImage.setImageBitmap(image);
    }

    /**
     * Public so callers outside the fragment can deliver a picked image URI; it reaches the
     * presenter unchanged, and showProfileImage is the method that puts a bitmap on screen.
     */
    public void onImagePicked(Uri imagePath) {
        presenter.onImagePicked(imagePath);
    }

    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    /**
     * Returns the raw, untrimmed text, so an empty field gives "". getPassword and getPhoneNumber
     * work the same way.
     */
    public String getName() {
        return nameField.getText().toString();
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    public String getPhoneNumber() {
        return phoneField.getText().toString();
    }

    @Override
    public String getScreenName() {
        return "SignUpView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_signup;
    }

    public void clearPhoneField() {
        phoneField.setText("");
    }

    /**
     * Changes nothing on screen directly: the country goes through presenter.onCountrySelected,
     * the same path used for the default country, and the labels change only through
     * showPhoneCode.
     */
    public void showCountry(Country country) {
        presenter.onCountrySelected(country);
    }

    /**
     * Adds a "+" before the dialing code, so 44 is shown as "+44". Because the code arrives as an
     * int, any leading zeros cannot appear.
     */
    public void showPhoneCode(String countryName, int phoneCode) {
        this.countryName.setText(countryName);
        this.phoneCode.setText("+" + phoneCode);
    }

    /**
     * Each call installs a new listener that replaces the previous one, so repeated calls never
     * stack; clearPageClickListener detaches it by setting null.
     */
    public void bindPageClick() {
        pageNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPageNumberClicked();
            }
        });
    }

    public void focusNameField() {
        nameField.requestFocus();
    }

    public void showImageTitle(String imageTitle) {
        this.imageTitle.setText(imageTitle);
    }

    public void setNextButtonText(String next) {
        nextButton.setText(next);
    }

    public void showNumberTitle(String numberTitle) {
        this.numberTitle.setText(numberTitle);
    }

    /**
     * Grey, undecorated variant of the step indicator; showUnderlinedPageNumber is the black,
     * underlined one.
     */
    public void showPageNumber(String number) {
        pageNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_grey_dark));
        pageNumber.setText(number);
    }

    public void focusPasswordField() {
        passwordField.requestFocus();
    }

    public void showPasswordTitle(String passwordTitle) {
        this.passwordTitle.setText(passwordTitle);
    }

    public void focusPhoneField() {
        phoneField.requestFocus();
    }

    public void showUnderlinedPageNumber(String number) {
        SpannableString content = new SpannableString(number);
        // The span runs from 0 to the full length, so every character is underlined; for example,
        // "2 of 4" is underlined as a whole.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        pageNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_black));
        pageNumber.setText(content);
    }

    public void showLoadingGif() {
        loadingGif.setVisibility(View.VISIBLE);
    }

    public void hideLoadingGif() {
        loadingGif.setVisibility(View.GONE);
    }

    /**
     * Mirror image of showButtonsContainer: this hides the picker buttons and shows the image
     * container. The Facebook and Instagram buttons are toggled explicitly alongside their
     * container.
     */
    public void showImagePlaceholder() {
        buttonsContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
        facebookPhotoButton.setVisibility(View.GONE);
        instagramPhotoButton.setVisibility(View.GONE);
    }

    public void showButtonsContainer() {
        buttonsContainer.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.GONE);
        facebookPhotoButton.setVisibility(View.VISIBLE);
        instagramPhotoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Calls onLoadingStarted right away and onLoadingDone 3000 ms later. The callback is posted to
     * the main looper, so the presenter can update views from it.
     */
    public void scheduleLoadingDone() {
        presenter.onLoadingStarted();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                presenter.onLoadingDone();
            }
        }, 3000);
    }

    /**
     * Uses the app's own slide-in-right/slide-out-left animations so a forward step moves content
     * right to left.
     */
    public void slideToNextStep() {
        viewAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_right));
        viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_out_left));
        viewAnimator.showNext();
    }

    /**
     * Thin public forwarders to the presenter for callers outside this fragment; requestNext,
     * onPasswordStep, onDoneClicked and onImageStep add no logic of their own.
     */
    public void requestNext() {
        presenter.requestNext();
    }

    public void onPasswordStep() {
        presenter.onPasswordStep();
    }

    public void onDoneClicked() {
        presenter.onDoneClicked();
    }

    public void onImageStep() {
        presenter.onImageStep();
    }

    /**
     * Setting null removes the listener that bindPageClick installed, so taps on the step
     * indicator do nothing afterwards.
     */
    public void clearPageClickListener() {
        pageNumber.setOnClickListener(null);
    }

    /**
     * Casts the hosting activity to ForgotPasswordNavigator, so any host activity that does not
     * implement it causes a ClassCastException here.
     */
    @Override
    protected SignupPresenter createPresenter() {
        return AppComponent.getInstance().signupPresenter(this,
                (ForgotPasswordNavigator) getActivity());
    }
}
