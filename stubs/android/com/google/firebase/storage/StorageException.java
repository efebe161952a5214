// Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served): see
// FirebaseStorage.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Defines only two of the real error codes.
 */
public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
