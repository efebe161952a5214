/*
 * Reads phone contacts from the holder's UserRepository, handing it the same callback. It then
 * passes the returned list, as returned and null included, to that callback's onSuccess.
 */
package app.usecase;

import app.callback.ChainedCallback;
import com.obvovo.data.entity.User;

import java.util.List;

public class UserListLoadTask implements Runnable {
    public final UserListRepo owner;
    public final ChainedCallback<List<User>> callback;

    public UserListLoadTask(UserListRepo repository, ChainedCallback<List<User>> callback) {
        this.owner = repository;
        this.callback = callback;
    }

    @Override
    public void run() {

        List<User> content = owner.store.readPhoneContacts(callback);

        ChainedCallback<List<User>> pcb = callback;

        pcb.onSuccess(content);
    }
}
