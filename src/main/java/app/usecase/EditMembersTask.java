/*
 * Edits a wave's members and name via the editor's WaveDataSource and saves the returned wave. It
 * then sends a wave request whose outcome EditMembersCallback handles. The request carries the id
 * differences from GroupMembersEditor, and a null or non-200 response ends in onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.EditGroupMembersRequest;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class EditMembersTask implements Runnable {
    public final ResultCallback callback;
    public final List currentMembers;
    public final GroupMembersEditor editor;
    public final String name;
    public final List newMembers;
    public final long waveId;

    public EditMembersTask(GroupMembersEditor editor, long waveId, List newMembers, List currentMembers, String name, ResultCallback callback) {
        this.editor = editor;
        this.waveId = waveId;
        this.newMembers = newMembers;
        this.currentMembers = currentMembers;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        GroupMembersEditor groupMembersEditor = this.editor;
        // The new name goes in the same request as the member changes.
        ValueHolder response = groupMembersEditor.waveDataSource.editGroupMembers(this.waveId, new EditGroupMembersRequest(GroupMembersEditor.memberIdsToAdd(groupMembersEditor, this.newMembers, this.currentMembers), GroupMembersEditor.memberIdsToRemove(this.editor, this.newMembers, this.currentMembers), this.name));
        if (response != null && response.getFlags() == 200) {
            this.editor.waveDataSource.saveWave((Wave) response.value);
            // Recipients are the pre-edit members plus the own id once. For example, current [3,
            // 8] with self 3 stays [3, 8].
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0; i < this.currentMembers.size(); i++) {
                ids.add(((User) this.currentMembers.get(i)).getId());
            }
            if (!ids.contains(Long.valueOf(this.editor.selfId))) {
                ids.add(Long.valueOf(this.editor.selfId));
            }
            // Addresses the request by the returned wave's chat id rather than by waveId.
            this.editor.waveRepository.sendWaveRequest(ids, ((Wave) response.value).getChatId(), new EditMembersCallback(this, response));
            return;
        }
        this.callback.onFailure(new WaveErrors(response.getFlags()));
    }
}
