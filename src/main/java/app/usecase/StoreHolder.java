/*
 * Holds one UserRepository in a public, reassignable field for callers.
 */
package app.usecase;

import app.chat.UserRepository;

public class StoreHolder {
    public UserRepository store;

    public StoreHolder(UserRepository store) {
        this.store = store;
    }
}
