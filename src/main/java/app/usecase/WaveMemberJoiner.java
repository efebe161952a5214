/*
 * Holds what WaveJoinTask needs: the wave data source, the chat repository and the own user id.
 * The id is read once from settings at construction, and the settings object must be an
 * AppPreferences or the cast fails.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.AppPreferences;
import app.core.UserSettings;

public class WaveMemberJoiner {
    public final WaveDataSource waveService;
    public final WaveRepository chatService;
    public final long userId;

    public WaveMemberJoiner(WaveDataSource waveService,
                     WaveRepository chatService,
                     UserSettings session) {
        this.waveService = waveService;
        this.chatService = chatService;
        this.userId = ((AppPreferences)session).getOwnUserId();
    }
}
