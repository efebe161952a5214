/*
 * Holds three login error flags read through getters; nothing here assigns them, so each stays
 * false until the object is filled.
 */
package com.obvovo.datasource.api.error;

public class ErrorApiLogin {

    private boolean is_banned;
    private boolean is_suspicious;
    private boolean recover_allowed;

    public boolean isIs_banned() {
        return is_banned;
    }

    public boolean isIs_suspicious() {
        return is_suspicious;
    }

    public boolean isRecover_allowed() {
        return recover_allowed;
    }

}
