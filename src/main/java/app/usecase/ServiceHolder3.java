package app.usecase;

import app.chat.UserRepository;

/**
 * Holds a single UserRepository in a public, reassignable field. The variant argument is accepted
 * but not kept.
 */
public class ServiceHolder3 {
    public UserRepository service;

    public ServiceHolder3(UserRepository service, int variant) {
        // Both variants keep the same repository
        if (variant != 1) {
            this.service = service;
            return;
        }
        this.service = service;
    }
}
