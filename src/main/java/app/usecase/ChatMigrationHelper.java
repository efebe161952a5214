/*
 * Gathers chat ids and migrates wave members, keeping two collaborators in untyped fields whose
 * meaning depends on the constructor used. Each method casts them back, so only the methods
 * matching that constructor work: getChatIds needs the ContactChatStore and WaveDataSource pair,
 * getUser needs UserLocalStore, and migrateMembers needs WaveRepository and Logger2. Any other
 * call throws ClassCastException.
 */
package app.usecase;

import app.chat.ContactChatStore;
import app.chat.UserLocalStore;
import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.UserSettings;
import app.logging.Logger2;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;

import java.util.ArrayList;
import java.util.List;

public class ChatMigrationHelper {
    public Object primary;
    public Object secondary;

    public ChatMigrationHelper(UserLocalStore userLocalStore, UserSettings userSettings) {
        this.primary = userLocalStore;
        this.secondary = userSettings;
    }

    public ChatMigrationHelper(ContactChatStore contactChatStore, WaveDataSource waveDataSource) {
        this.primary = contactChatStore;
        this.secondary = waveDataSource;
    }

    public ChatMigrationHelper(WaveRepository waveRepository, Logger2 logger) {
        this.primary = waveRepository;
        this.secondary = logger;
    }

    /**
     * Wave chat ids come first, then contact chat ids, with duplicates dropped through
     * List.contains. For example, waves with chat ids 5 and 7 plus contact chats 7 and 9 give [5,
     * 7, 9].
     */
    public List<String> getChatIds() {
        ArrayList<String> chatIds = new ArrayList<>();
        List<Wave> waves = ((WaveDataSource)secondary).getStoredWaves();
        List<ContactChat> contactChats = ((ContactChatStore)primary).getAllContactChats();
        for (int i = 0; i < waves.size(); i++) {
            String chatId = String.valueOf((waves.get(i)).getChatId());
            if (!chatIds.contains(chatId)) {
                chatIds.add(chatId);
            }
        }
        for (int i = 0; i < contactChats.size(); i++) {
            String chatId = String.valueOf((contactChats.get(i)).getId());
            if (!chatIds.contains(chatId)) {
                chatIds.add(chatId);
            }
        }
        return chatIds;
    }

    public User getUser(String msisdn) {
        return ((UserLocalStore)primary).getByMsisdn(msisdn);
    }

    public void migrateMembers(String waveKey, List<String> memberIds) {
        try {
            // Strips every "wave_" occurrence before parsing, so "wave_42" gives 42. A key that
            // still isn't a number lands in the outer catch, and nothing is synced.
            long waveId = Long.parseLong(waveKey.replace("wave_", ""));
            ArrayList<WaveMember> waveMembers = new ArrayList<>();
            for (int i = 0; i < memberIds.size(); i++) {
                String memberId = memberIds.get(i);
                // A bad member id is logged and skipped, so the remaining members still sync.
                try {
                    waveMembers.add(new WaveMember(new User(Long.valueOf(Long.parseLong(memberId)))));
                } catch (Exception e) {
                    ((Logger2)secondary).warn("MigrationFirebaseUseCase", "Failed parsing member " + i + " value '" + memberId + "'", e);
                }
            }
            ((WaveRepository)primary).syncWaveMembers(waveMembers, waveId);
        } catch (NumberFormatException e) {
            ((Logger2)secondary).warn("MigrationFirebaseUseCase", "Failed parsing something", e);
        }
    }
}
