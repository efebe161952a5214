/*
 * Checked exception that carries a numeric error code in a public, mutable field.
 */
package com.obvovo.usesCase.error;

public class WaveErrors extends Exception {

    public int errorCode;
    public static final int DEFAULT_CODE = 0;

    public WaveErrors(int errorCode) {
        this.errorCode = errorCode;
    }
}
