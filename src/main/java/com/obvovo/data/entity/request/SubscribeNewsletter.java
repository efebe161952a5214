package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

/**
 * Body of POST /subscribe_newsletter/ (and its echo in the response): {"email": ...}.
 */
public class SubscribeNewsletter implements BaseEntity {
    private String email;

    public SubscribeNewsletter(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
