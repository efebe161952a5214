package push;

/**
 * The kinds of push handler, numbered 1 to 10 as PushNotification.getPushType() returns them. The
 * name of a kind is the tag of its notifications and of its log lines.
 */
public enum PushType {
    WAVE_CANCEL,
    WAVE_DECLINE,
    GROUP,
    GENERIC_NOTIFICATION,
    SYNC,
    CHAT_MESSAGE,
    CONTACT_CHAT,
    WAVE,
    GENERIC,
    WAKE_UP;

    /**
     * The name of push type 1 to 10.
     */
    public static String tagOf(int pushType) {
        return values()[pushType - 1].name();
    }
}
