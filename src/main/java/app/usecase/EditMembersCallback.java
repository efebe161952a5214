/*
 * Finishes an EditMembersTask after its wave request. Either outcome reports the saved Wave, but
 * only success goes on to record member removals and additions in the wave's chat.
 */
package app.usecase;

import app.chat.WaveRepository;
import com.obvovo.data.entity.Wave;
import network.ValueHolder;

import java.util.ArrayList;

public class EditMembersCallback implements WaveRepository.WaveCallback {
    public final EditMembersTask task;
    public final ValueHolder response;

    public EditMembersCallback(EditMembersTask task, ValueHolder response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void onError() {
        this.task.callback.onSuccess((Wave) this.response.value);
    }

    @Override
    public void onSuccess() {
        // The callback fires first. The msisdn lists are then recomputed from the task's member
        // lists rather than carried over.
        this.task.callback.onSuccess((Wave) this.response.value);
        GroupMembersEditor editor = this.task.editor;
        ArrayList<String> removeMsisdns = GroupMembersEditor.memberMsisdnsToRemove(this.task.editor, this.task.newMembers, this.task.currentMembers);
        GroupMembersEditor.applyMemberChanges(editor, ((Wave) this.response.value).getChatId(), removeMsisdns, GroupMembersEditor.memberMsisdnsToAdd(this.task.editor, this.task.newMembers, this.task.currentMembers));
    }
}
