/*
 * Holds the UserRepository that UserListLoadTask reads phone contacts from.
 */
package app.usecase;

import app.chat.UserRepository;

public class UserListRepo {
    public UserRepository store;

    public UserListRepo(UserRepository store) {
        this.store = store;
    }
}
