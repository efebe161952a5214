/*
 * Holds a ChatDao and a WaveDataSource that the rename tasks reach through this owner.
 */
package app.usecase;

import app.chat.ChatDao;
import app.chat.WaveDataSource;

public class UserService {

    public WaveDataSource local;
    public ChatDao remote;

    public UserService(ChatDao remote, WaveDataSource local) {
            this.remote = remote;
            this.local = local;
        }
}
