/*
 * Hides the progress shown by subscribe and shows about_suscribe_email_success; NewsletterCallback
 * posts it on the main looper.
 */
package app.presenter;

import com.obvovo.R;

public class SubscribeSuccessRunnable implements Runnable {

    public final NewsletterPresenter presenter;

    public SubscribeSuccessRunnable(NewsletterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.view.showMessage(R.string.about_suscribe_email_success);
    }

}
