/*
 * Sets the map's timer type and panel style together, from a member status and an active flag, and
 * each branch gives both the same TimerType. An ACTIVE status gives ACTIVE when the flag is set
 * and WAITING otherwise, and a WAITING status gives WAITING_ME. Any other status, or null, leaves
 * both unchanged.
 */
package app.presenter;

import com.obvovo.components.WaveTimer;
import com.obvovo.data.entity.WaveMemberStatus;
import app.ui.MapFragment;
import kotlin.jvm.internal.Intrinsics;

public final class WaveTimerStateTask implements Runnable {
    public final MapPresenter presenter;
    public final boolean active;
    public final WaveMemberStatus status;

    public WaveTimerStateTask(WaveMemberStatus waveMemberStatus, boolean active, MapPresenter mapPresenter) {
        this.status = waveMemberStatus;
        this.active = active;
        this.presenter = mapPresenter;
    }

    @Override
    public final void run() {
        WaveMemberStatus waveMemberStatus = this.status;
        boolean isActive = this.active;
        MapPresenter mapPresenter = this.presenter;
        Intrinsics.checkNotNullParameter(mapPresenter, "this$0");
        // -1 marks statuses that bring no timer change; only ACTIVE becomes 1 and only WAITING
        // becomes 2.
        int i = -1;
        // The null check comes first because a switch on a null enum throws NullPointerException.
        if (waveMemberStatus != null) {
            switch (waveMemberStatus) {
                case ACTIVE:
                    i = 1;
                    break;
                case WAITING:
                    i = 2;
                    break;
                default:
                    break;
            }
        }
        if (i == 1) {
            if (isActive) {
                ((MapFragment) mapPresenter.view).timer.setTimerType(WaveTimer.TimerType.ACTIVE);
                ((MapFragment) mapPresenter.view).mapPanel.setPanelStyle(WaveTimer.TimerType.ACTIVE);
                return;
            }
            ((MapFragment) mapPresenter.view).timer.setTimerType(WaveTimer.TimerType.WAITING);
            ((MapFragment) mapPresenter.view).mapPanel.setPanelStyle(WaveTimer.TimerType.WAITING);
        } else if (i == 2) {
            ((MapFragment) mapPresenter.view).timer.setTimerType(WaveTimer.TimerType.WAITING_ME);
            ((MapFragment) mapPresenter.view).mapPanel.setPanelStyle(WaveTimer.TimerType.WAITING_ME);
        }
    }
}
