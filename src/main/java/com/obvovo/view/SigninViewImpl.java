/*
 * Runs the sign-in screen. It collects a phone number with a country code and a password, in
 * fields held in a ViewAnimator whose pages the presenter switches with showNextPage and
 * showPreviousPage. Each input change and tap goes to a SigninPresenter, which drives the screen
 * back through public methods such as setNextEnabled, setCountryInfo and the subaction binders.
 * The default country arrives in the fragment arguments from newInstance and is given to the
 * presenter before onViewReady. After that, a main-thread handler waits 3000 ms and then calls
 * onWaitFinished, and onDestroy removes that pending callback.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder;
import com.obvovo.data.entity.Country;
import com.obvovo.navigator.ForgotPasswordNavigator;
import com.obvovo.presenter.SigninPresenter;

import java.util.ArrayList;

public class SigninViewImpl extends BaseViewImpl<SigninPresenter> implements NamedView
{
    private Button nextButton;
    private ViewAnimator viewAnimator;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView phoneCodeText;
    private TextView countryNameText;
    private TextView numberTitleText;
    private TextView passwordTitleText;
    private TextView subactionText;
    private View.OnKeyListener keyListener;
    /**
     * Bound to the main looper so the delayed callback runs on the UI thread; delayedNavigate and
     * onDestroy both use it.
     */
    private final Handler waitHandler = new Handler(Looper.getMainLooper());

    public static SigninViewImpl newInstance(Country defaultCountry, ArrayList<Country> countryList)
    {
        SigninViewImpl view = new SigninViewImpl();
        Bundle args = new Bundle();
        // Both values are stored in the arguments as Serializable, so they are carried with the
        // fragment rather than held in fields.
        args.putSerializable("default_country", defaultCountry);
        args.putSerializable("countries", countryList);
        view.setArguments(args);
        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.view_signin;
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.btn_signin);
    }

    @Override
    protected SigninPresenter createPresenter()
    {
        return AppComponent.getInstance().createSigninPresenter(this, (ForgotPasswordNavigator) getActivity());
    }

    @Override
    protected void bindViews(View view)
    {
        nextButton = view.findViewById(R.id.btnNext);
        viewAnimator = view.findViewById(R.id.vaContainer);
        phoneEditText = view.findViewById(R.id.etPhoneNumber);
        passwordEditText = view.findViewById(R.id.etPassword);
        subactionText = view.findViewById(R.id.tvSigninSubaction);
        phoneCodeText = view.findViewById(R.id.tvPhoneCode);
        countryNameText = view.findViewById(R.id.tvCountryName);
        numberTitleText = view.findViewById(R.id.tvNumberTitle);
        passwordTitleText = view.findViewById(R.id.tvPasswordTitle);
        // Enter on the phone field acts like the next button while it is enabled
        keyListener = new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // A key is consumed only on key-down Enter while nextButton is enabled. Anything
                // else returns false so the EditText handles the key as usual; for example, Enter
                // with the button disabled does nothing here.
                boolean result = false;
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if(keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        if(nextButton.isEnabled())
                        {
                            presenter.onNextClicked();
                            result = true;
                        }
                    }
                }
                return result;
            }
        };
    }

    @Override
    protected void setupListeners()
    {
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.onNextClicked();
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The text itself is not passed; the presenter can read it back through
                // getPhoneNumber.
                presenter.onPhoneChanged();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        // The listener created in bindViews is attached here.
        phoneEditText.setOnKeyListener(keyListener);
        phoneCodeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.onPhoneCodeClicked();
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                presenter.onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this value replaces whatever the base class set there.
        skipDefaultSetup = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Needs the arguments from newInstance, otherwise getArguments() is null. The country is
        // set before onViewReady so the presenter starts with it.
        presenter.setCountry((Country) getArguments().getSerializable("default_country"));
        presenter.onViewReady();
        // Runs on each view creation, so every recreation starts a fresh 3000 ms wait.
        delayedNavigate();
    }

    public void setNextEnabled(boolean enabled)
    {
        nextButton.setEnabled(enabled);
    }

    public void setNextButtonText(String text)
    {
        nextButton.setText(text);
    }

    public void setSubactionUnderlined(String text)
    {
        SpannableString content = new SpannableString(text);
        // A single underline span covers the whole text.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        subactionText.setText(content);
    }

    public String getPassword()
    {
        return passwordEditText.getText().toString();
    }

    public String getPhoneNumber()
    {
        return phoneEditText.getText().toString();
    }

    public void selectCountry(Country country)
    {
        presenter.setCountry(country);
    }

    public void clearPhone()
    {
        phoneEditText.setText("");
    }

    public void setCountryInfo(String name, int phoneCode)
    {
        countryNameText.setText(name);
        // For example, phoneCode 44 shows as "+44".
        phoneCodeText.setText("+" + phoneCode);
    }

    public void setNumberTitle(String title)
    {
        numberTitleText.setText(title);
    }

    public void hideSubaction()
    {
        // INVISIBLE keeps the subaction's space, so the layout does not shift when showSubaction
        // makes it visible again.
        subactionText.setVisibility(View.INVISIBLE);
    }

    public void bindSubactionToReset()
    {
        // Replaces any earlier listener, so the subaction triggers reset or sign-in, whichever
        // binder ran last.
        subactionText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.resetPassword();
            }
        });
    }

    public void bindSubactionToSignin()
    {
        subactionText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.goToSignin();
            }
        });
    }

    public void highlightText(String text, String mark)
    {
        // Only the first match of mark is coloured, and mark must occur in text, since a -1 start
        // makes setSpan throw. For example, text "Enter your number" with mark "number" gives
        // start 11 and end 17.
        int startIndex = text.indexOf(mark);
        int color = ContextCompat.getColor(getContext(), R.color.primary_blue_light);
        Spannable spans = new SpannableString(text);
        spans.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The result replaces the number title, so highlightText and setNumberTitle overwrite each
        // other.
        numberTitleText.setText(spans);
    }

    public void showDialog(String title, String text, String positive, String negative)
    {
        AlertDialogBuilder.DialogBuilder dialog = new AlertDialogBuilder.DialogBuilder(getActivity());
        dialog.setTitleAndMessage(title, text);
        dialog.setPositiveText(positive);
        dialog.setNegativeText(negative);
        // Only the positive choice reaches the presenter; the negative callback does nothing.
        dialog.setListener(new AlertDialogBuilder.DialogListener()
        {
            @Override
            public void onPositive()
            {
                presenter.onDialogConfirmed();
            }

            @Override
            public void onNegative()
            {

            }
        });
        dialog.show();
    }

    public void setPasswordTitle(String text)
    {
        passwordTitleText.setText(text);
    }

    public void focusPhone()
    {
        phoneEditText.requestFocus();
    }

    public void focusPassword()
    {
        passwordEditText.requestFocus();
    }

    public void goToHome()
    {
        presenter.goToHome();
    }

    public void showPreviousPage()
    {
        // The animations are set before each step because the animator keeps the last pair: going
        // back uses the platform slide-left/right pair, and showNextPage uses the app's own pair.
        viewAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        // ViewAnimator wraps around, so going back from the first page shows the last one.
        viewAnimator.showPrevious();
    }

    public void delayedNavigate()
    {
        // The presenter is told the wait has started before the callback is posted. onWaitFinished
        // runs 3000 ms later unless onDestroy removes it first.
        presenter.startWaiting();
        waitHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                presenter.onWaitFinished();
            }
        }, 3000);
    }

    public void onSubactionTapped()
    {
        presenter.onSubactionTapped();
    }

    public void showNextPage()
    {
        viewAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
        viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        viewAnimator.showNext();
    }

    public void showSubaction()
    {
        subactionText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy()
    {
        // Passing null removes every pending callback and message on this handler, so the delayed
        // onWaitFinished cannot run after the fragment is destroyed.
        waitHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getViewName()
    {
        return "SignInView";
    }
}
