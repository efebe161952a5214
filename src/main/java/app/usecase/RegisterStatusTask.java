/*
 * Asks the repository whether a phone number is registered and records the answer in the owner's
 * settings. Both 200 and 404 are normal outcomes and reach onSuccess as true and false. The
 * registering flag is set to the opposite of that boolean. Any other code goes to onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.request.RegisterStatus;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class RegisterStatusTask implements Runnable {

    public final AccountRegistrar owner;
    public final String phone;
    public final ResultCallback callback;

    public RegisterStatusTask(AccountRegistrar accountRegistrar,
                              String phone,
                              ResultCallback callback) {
        this.owner = accountRegistrar;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only the service and preferences fields of AccountRegistrar are used here.
        final ValueHolder response = owner.service.getRegisterStatus(phone);
        // A 200 reply means the phone is known. The password flag from the reply is stored and
        // registering is cleared.
        if (response.getFlags() == 200) {
            owner.preferences.setAppPasswordSet(((RegisterStatus) response.value).isPassword());
            owner.preferences.setRegistering(false);
            callback.onSuccess(true);
        } else if (response.getFlags() == 404) {
            // Not registered yet
            owner.preferences.setRegistering(true);
            callback.onSuccess(false);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
