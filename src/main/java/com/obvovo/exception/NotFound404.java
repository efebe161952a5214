/*
 * Checked exception carrying an int error code and message; the no-argument form leaves the code
 * zero.
 */
package com.obvovo.exception;

public class NotFound404 extends Exception {
    private int errorCode;

    public NotFound404() {
    }

    public NotFound404(int code, String message) {
        super(message);

        this.errorCode = code;

    }
}
