/*
 * Holds a ChatDao, a WaveRepository and a UserSessionRepository as public fields so leave-chat
 * tasks can reach all three through one owner.
 */
package app.usecase;

import app.chat.ChatDao;
import app.chat.UserSessionRepository;
import app.chat.WaveRepository;

public class ChatService {

    public ChatDao remote;
    public WaveRepository chatRepo;
    public UserSessionRepository session;

    public ChatService(ChatDao remote, WaveRepository chatRepo, UserSessionRepository session) {
        this.remote = remote;
        this.chatRepo = chatRepo;
        this.session = session;
    }
}
