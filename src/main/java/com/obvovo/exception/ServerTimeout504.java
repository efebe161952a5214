/*
 * Checked exception pairing a message with an int error code, which defaults to zero.
 */
package com.obvovo.exception;

public class ServerTimeout504 extends Exception{

    private int errorCode;

    public ServerTimeout504() {
    }

    public ServerTimeout504(int code, String message) {
        super(message);

        this.errorCode = code;

    }
}
