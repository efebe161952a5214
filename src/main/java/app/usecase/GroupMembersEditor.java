/*
 * Holds the stores used by the member-edit tasks, caches the own user id, and starts
 * EditMembersTask on a new thread. Its static helpers work out which members to add or remove, by
 * id or by msisdn. They take the editor explicitly and throw NullPointerException if it is null.
 * applyMemberChanges then writes one local chat entry for each removed or added msisdn.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.ChatDao;
import app.chat.ContactChatStore;
import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.AppPreferences;
import app.core.UserSettings;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class GroupMembersEditor {
    public WaveDataSource waveDataSource;
    public ChatDao chatDao;
    public ContactChatStore contactChatStore;
    public UserSettings settings;
    public WaveRepository waveRepository;
    public long selfId;

    public GroupMembersEditor(WaveDataSource waveDataSource, ChatDao chatDao, ContactChatStore contactChatStore, UserSettings settings, WaveRepository waveRepository) {
        this.waveDataSource = waveDataSource;
        this.chatDao = chatDao;
        this.contactChatStore = contactChatStore;
        this.settings = settings;
        this.waveRepository = waveRepository;
        // The own id is read only once here, so selfId misses later changes to the setting, while
        // the static helpers re-read getOwnUserId on each call. The cast requires settings to be
        // an AppPreferences, otherwise construction throws ClassCastException.
        selfId = ((AppPreferences) settings).getOwnUserId();
    }

    /**
     * Returns at once, and EditMembersTask calls the callback on the new thread.
     */
    public void editMembers(final long waveId, final String name, final List<User>newMembers, final List<User>currentMembers, final ResultCallback<Wave> callback) {
        new Thread(new EditMembersTask(this, waveId, newMembers, currentMembers, name, callback)).start();
    }

    /**
     * Ids of users in newMembers but not in currentMembers, excluding the user whose safeId equals
     * getOwnUserId(). Matching uses List.contains and therefore User.equals. Example: new [A, B,
     * self], current [A] gives [B].
     */
    public static ArrayList<String> memberIdsToAdd(GroupMembersEditor editor, List<User>newMembers, List<User>currentMembers) {
        Objects.requireNonNull(editor);
        ArrayList<String> memberIds = new ArrayList<>();
        long selfId = editor.settings.getOwnUserId();
        for (User user : newMembers) {
            if (user.safeId() != selfId && !currentMembers.contains(user)) {
                memberIds.add(String.valueOf(user.getId()));
            }
        }
        return memberIds;
    }

    /**
     * Returns every current member absent from newMembers, the own user included, since there is
     * no self check here as there is on the add side. For example, new [A] and current [A, B] give
     * B's id.
     */
    public static ArrayList<String> memberIdsToRemove(GroupMembersEditor editor, List<User>newMembers, List<User>currentMembers) {
        Objects.requireNonNull(editor);
        ArrayList<String> memberIds = new ArrayList<>();
        for (User user: currentMembers) {
            if (!newMembers.contains(user)) {
                memberIds.add(String.valueOf(user.getId()));
            }
        }
        return memberIds;
    }

    /**
     * Same selection as memberIdsToRemove, but it collects msisdns for the local chat entries.
     */
    public static ArrayList<String> memberMsisdnsToRemove(GroupMembersEditor editor, List<User>newMembers, List<User>currentMembers) {
        Objects.requireNonNull(editor);
        ArrayList<String> memberMsisdns = new ArrayList<>();
        for (User user: currentMembers) {
            if (!newMembers.contains(user)) {
                memberMsisdns.add(String.valueOf(user.getMsisdn()));
            }
        }
        return memberMsisdns;
    }

    /**
     * Same selection as memberIdsToAdd, including the own-user exclusion, but it collects msisdns.
     */
    public static ArrayList<String> memberMsisdnsToAdd(GroupMembersEditor editor, List<User>newMembers, List<User>currentMembers) {
        Objects.requireNonNull(editor);
        ArrayList<String> memberMsisdns = new ArrayList<>();
        long selfId = editor.settings.getOwnUserId();
        for (User user : newMembers) {
            if (user.safeId() != selfId && !currentMembers.contains(user)) {
                memberMsisdns.add(String.valueOf(user.getMsisdn()));
            }
        }
        return memberMsisdns;
    }

    /**
     * Each removal is stored with storeMessage and each addition with updateStatus, every entry
     * under a fresh random UUID. Removals are written before additions, and empty lists write
     * nothing.
     */
    public static void applyMemberChanges(GroupMembersEditor editor, long chatId, List<String>removeMembers, List<String>addMembers) {
        Objects.requireNonNull(editor);
        if (removeMembers.size() > 0) {
            for (int i = 0; i < removeMembers.size(); i++) {
                editor.chatDao.storeMessage(chatId, UUID.randomUUID().toString(), removeMembers.get(i));
            }
        }
        if (addMembers.size() > 0) {
            for (int i = 0; i < addMembers.size(); i++) {
                editor.chatDao.updateStatus(chatId, UUID.randomUUID().toString(), (String) addMembers.get(i));
            }
        }
    }
}
