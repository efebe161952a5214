/*
 * Validates the email typed on the about screen and starts a newsletter subscription on a new
 * thread; NewsletterCallback then reports the outcome back to the view.
 */
package app.presenter;

import android.text.TextUtils;

import com.obvovo.R;

import java.util.regex.Pattern;

import app.core2.DeviceInfoProvider;
import app.navigator.SignUpNavigator;
import app.ui.AboutView;
import app.usecase.SubscribeNewsletterTask;
import app.usecase.SubscribeServiceHolder;

public class NewsletterPresenter extends BasePresenter<AboutView, SignUpNavigator> {

    public DeviceInfoProvider validator;
    public SubscribeServiceHolder useCase;

    public NewsletterPresenter(AboutView view, SignUpNavigator model, DeviceInfoProvider validator, SubscribeServiceHolder useCase) {
        super(view, model);
        this.validator = validator;
        this.useCase = useCase;
    }

    public void subscribe() {
        model.hideKeyboard();
        String email = view.emailField.getText().toString();
        // An empty field does nothing, with no error shown.
        if (!TextUtils.isEmpty(email)) {
            if (Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                    .matcher(email).matches()) {
                view.showProgress();
                new Thread(new SubscribeNewsletterTask(useCase, email, new NewsletterCallback(this))).start();
            } else {
                view.emailField.setError(getString2(R.string.about_suscribe_email_not_valid));
            }
        }
    }

}
