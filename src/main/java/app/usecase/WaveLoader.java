/*
 * Leaves a wave on a new background thread, then updates local state: it links the wave to its
 * chat, deletes and clears that chat, and reports the wave the server returned. If the own user
 * was not yet in the accepted state, it first writes a status entry with the own msisdn and
 * accepts the wave through WaveRepository. The same wave is reported however that call ends.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.ChatDao;
import app.chat.UserSessionRepository;
import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.UserSettings;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.UUID;

public class WaveLoader {
    public WaveDataSource waveDataSource;
    public ChatDao chatDao;
    public UserSessionRepository userSession;
    public WaveRepository waveRepository;
    public UserSettings settings;

    public WaveLoader(WaveDataSource waveDataSource, ChatDao chatDao, UserSessionRepository userSession, WaveRepository waveRepository, UserSettings settings) {
        this.waveDataSource = waveDataSource;
        this.chatDao = chatDao;
        this.userSession = userSession;
        this.waveRepository = waveRepository;
        this.settings = settings;
    }

    /**
     * Returns at once. The callback runs either on the worker thread or on the thread
     * WaveRepository uses for its own callback.
     */
    public void loadWave(final long waveId, final ResultCallback<Wave> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ValueHolder valueHolder = waveDataSource.leaveWave(waveId);
                if (valueHolder != null && valueHolder.getFlags() == 200) {
                    // Read from the locally stored wave before linking. The member is looked up by
                    // getOwnUserId(), and isAccepted is true only when its state equals 2.
                    boolean isAccepted = waveDataSource.findWaveById(waveId).getWaveMember(settings.getOwnUserId()).getState() == 2;
                    // The acceptance check above runs before any of these local writes.
                    waveDataSource.linkWaveToChat(waveId, ((Wave) valueHolder.value).getChatId());
                    chatDao.deleteChat(((Wave) valueHolder.value).getChatId());
                    chatDao.clearChat(((Wave) valueHolder.value).getChatId());
                    // Both branches report success with the server's wave. Only the not-accepted
                    // branch writes a status entry under a fresh UUID and calls acceptWave, and
                    // that call's outcome does not change the result.
                    if (isAccepted) {
                        callback.onSuccess((Wave) valueHolder.value);
                    } else {
                        chatDao.updateStatus(((Wave) valueHolder.value).getChatId(), UUID.randomUUID().toString(), userSession.getOwnMsisdn());
                        waveRepository.acceptWave(userSession.getId(), ((Wave) valueHolder.value).getChatId(), new WaveRepository.WaveCallback() {
                            @Override
                            public void onError() {
                                callback.onSuccess((Wave) valueHolder.value);
                            }

                            @Override
                            public void onSuccess() {
                                callback.onSuccess((Wave) valueHolder.value);
                            }
                        });
                    }


                } else {
                    // Any flag other than 200 reports failure and makes no local writes.
                    callback.onFailure(new WaveErrors(valueHolder.getFlags()));
                }
            }
        }).start();
    }


}
