/*
 * Checked exception holding an int error code alongside the message passed to Exception; the code
 * stays zero otherwise.
 */
package com.obvovo.exception;

public class ServerNotAvailable503 extends Exception {
    private int errorCode;

    public ServerNotAvailable503() {
    }

    public ServerNotAvailable503(int code, String message) {
        super(message);

        this.errorCode = code;

    }
}
