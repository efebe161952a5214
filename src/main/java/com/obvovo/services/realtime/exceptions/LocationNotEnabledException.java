/*
 * Unchecked exception that can be created with or without a detail message.
 */
package com.obvovo.services.realtime.exceptions;

public class LocationNotEnabledException extends RuntimeException {

    public LocationNotEnabledException() {
        super();
    }

    public LocationNotEnabledException(String message) {
        super(message);
    }
}
