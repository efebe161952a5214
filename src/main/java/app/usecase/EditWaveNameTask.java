/*
 * Runnable that renames a wave by sending an EditGroupNameRequest with name through the owner's
 * WaveDataSource, held as local; status 200 or 201 reports the returned Wave, and any other status
 * fails with a WaveErrors carrying that code.
 */
package app.usecase;

import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.EditGroupNameRequest;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

public class EditWaveNameTask implements Runnable {

    public final String name;
    public final long waveId;
    public final ResultCallback callback;
    public final UserService owner;

    public EditWaveNameTask(UserService owner, long waveId, String name,
                            ResultCallback callback) {
        this.owner = owner;
        this.waveId = waveId;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Wave> response = owner.local.editGroupName(waveId, new EditGroupNameRequest(name));
        // The returned wave is not saved here, only passed on.
        if (response.getFlags() == 200 || response.getFlags() == 201) {
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
