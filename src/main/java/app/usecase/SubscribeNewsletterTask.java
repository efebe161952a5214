/*
 * Subscribes an email address to the newsletter through the repository. On a 200 reply the address
 * is saved in settings, and the returned SubscribeNewsletter goes to onSuccess. Any other code
 * goes to onFailure, and the email is not stored in that case.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.request.SubscribeNewsletter;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class SubscribeNewsletterTask implements Runnable {

    public final SubscribeServiceHolder owner;
    public final String email;
    public final ResultCallback callback;

    public SubscribeNewsletterTask(SubscribeServiceHolder subscribeServiceHolder,
                            String email,
                            ResultCallback callback) {
        this.owner = subscribeServiceHolder;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ValueHolder response = owner.service.subscribeNewsletter(new SubscribeNewsletter(email));
        if(response.getFlags() == 200) {
            owner.preferences.setEmail(email);
            callback.onSuccess((SubscribeNewsletter) response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
