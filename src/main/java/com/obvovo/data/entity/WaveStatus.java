/*
 * Maps the three wave states to the int codes 0, 1 and 2 and back; get scans values() and throws
 * AssertionError for any other code, such as 3.
 */
package com.obvovo.data.entity;

public enum WaveStatus {
    WAITING(0),
    ACTIVE(1),
    EXPIRED(2);

    private final int value;
    WaveStatus(int value) {
        this.value = value;
    }

    public static WaveStatus get(int value) {
        for (WaveStatus status : WaveStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }

        throw new AssertionError("Invalid status: " + value);
    }

    public int getValue() {
        return value;
    }
}
