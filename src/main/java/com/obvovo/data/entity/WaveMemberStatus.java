package com.obvovo.data.entity;

/**
 * Represents the status of a wave member
 */
public enum WaveMemberStatus {
    WAITING(0),
    DELETED(1),
    EXPELLED(2),
    ACTIVE(3),
    EXPIRED(4),
    ;

    private final int value;

    /**
     * Constructor
     * @param value     WaveMember status value
     */
    WaveMemberStatus(int value) {
        this.value = value;
    }

    /**
     * Linear scan over the few constants. It takes a long so both int and long codes can be
     * passed. Unknown codes throw AssertionError, which catch (Exception) does not catch.
     */
    public static WaveMemberStatus get(long status) {
        for (WaveMemberStatus waveMemberStatus : WaveMemberStatus.values()) {

            if (waveMemberStatus.getValue() == status) {

                return waveMemberStatus;
            }
        }

        throw new AssertionError("Invalid status: " + status);
    }

    /**
     * Gets the status value
     * @return Status value
     */
    public int getValue() {

        // Each value must stay unique, or get returns the first constant with that value.
        return value;
    }
}
