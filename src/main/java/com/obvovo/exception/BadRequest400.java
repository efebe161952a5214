/*
 * Checked exception storing an int error code with its message; zero from the empty constructor.
 */
package com.obvovo.exception;

public class BadRequest400 extends Exception{
    private int errorCode;

    public BadRequest400() {
    }

    public BadRequest400(int code, String message) {
        super(message);

        this.errorCode = code;

    }
}
