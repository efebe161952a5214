/*
 * Holds the ChatDao that DeleteChatTask and DeviceTokenTask call when run.
 */
package app.usecase;

import app.chat.ChatDao;

public class ChatIdHolder {
    public ChatDao chatDao;

    public ChatIdHolder(ChatDao chatDao) {
        this.chatDao = chatDao;
    }
}
