/*
 * Turns a newsletter subscription result into a Runnable on the main looper: success posts
 * SubscribeSuccessRunnable, failure SubscribeErrorRunnable with the error.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.request.SubscribeNewsletter;

import app.callback.ResultCallback;

public class NewsletterCallback implements ResultCallback {

    public final NewsletterPresenter presenter;

    public NewsletterCallback(NewsletterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        SubscribeNewsletter response = (SubscribeNewsletter) result;
        // Posting keeps the view updates on the main thread whatever thread delivers the result.
        new Handler(presenter.getContext().getMainLooper()).post(new SubscribeSuccessRunnable(presenter));
    }

    @Override
    public void onFailure(Throwable e) {
        new Handler(presenter.getContext().getMainLooper()).post(new SubscribeErrorRunnable(presenter, e));
    }

}
