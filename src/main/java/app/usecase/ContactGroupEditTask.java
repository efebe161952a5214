/*
 * Edits a contact group's members on the server via the editor's ChatDao and stores the returned
 * chat. It then sends a wave request to the current members plus the own user, and only after that
 * records member removals and additions in the chat. The ContactChat is reported as success
 * whether or not the wave request succeeds, and GroupMembersEditor supplies the id and msisdn
 * differences.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.WaveRepository;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.request.EditGroupMembersRequest;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupEditTask implements Runnable {
    public final GroupMembersEditor editor;
    public final long chatId;
    public final List newMembers;
    public final List currentMembers;
    public final ResultCallback callback;


    public ContactGroupEditTask(GroupMembersEditor editor, long chatId, List newMembers, List currentMembers, ResultCallback callback) {
        this.editor = editor;
        this.chatId = chatId;
        this.newMembers = newMembers;
        this.currentMembers = currentMembers;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The name is null here, unlike EditMembersTask, which passes its name.
        ValueHolder response = editor.chatDao.editGroupMembers(chatId, new EditGroupMembersRequest(GroupMembersEditor.memberIdsToAdd(editor, newMembers, currentMembers), GroupMembersEditor.memberIdsToRemove(editor, newMembers, currentMembers), null));
        if (response == null || response.getFlags() != 200) {
            callback.onFailure(new WaveErrors(response.getFlags()));
            return;
        }

        editor.contactChatStore.saveContactChat((ContactChat) response.value);
        // Recipients are the members from before the edit, not the new list, with the own id
        // appended once if absent. For example, current [3, 8] and self 5 give [3, 8, 5].
        final ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < currentMembers.size(); i++) {
            ids.add(((User) currentMembers.get(i)).getId());
        }
        if (!ids.contains(Long.valueOf(editor.selfId))) {
            ids.add(Long.valueOf(editor.selfId));
        }
        editor.waveRepository.sendWaveRequest(ids, chatId, new WaveRepository.WaveCallback() {
            @Override
            public void onError() {
                callback.onSuccess((ContactChat) response.value);
            }

            @Override
            public void onSuccess() {
                // The callback fires before the member changes are written, so a listener may see
                // the chat before those local entries exist.
                callback.onSuccess((ContactChat) response.value);
                ArrayList memberMsisdnsToRemove = GroupMembersEditor.memberMsisdnsToRemove(editor, newMembers, currentMembers);
                ArrayList memberMsisdnsToAdd = GroupMembersEditor.memberMsisdnsToAdd(editor, newMembers, currentMembers);
                GroupMembersEditor.applyMemberChanges(editor, chatId, memberMsisdnsToRemove, memberMsisdnsToAdd);
            }
        });
    }
}
