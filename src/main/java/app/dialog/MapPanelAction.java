package app.dialog;

import android.view.View;

import com.obvovo.components.WaveMapPanel;
import com.obvovo.data.entity.WaveMember;

/**
 * A tap on the map panel's faces moves the map to what was tapped: kind 0 the meeting point,
 * kind 1 the member whose face it is.
 */
public class MapPanelAction implements View.OnClickListener {
    public final WaveMapPanel panel;
    public final int kind;

    public MapPanelAction(WaveMapPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (panel.goToPositionListener == null || panel.wave == null) {
            return;
        }
        if (kind == 0) {
            panel.goToPositionListener.goToMeetingPoint();
        } else {
            int position = panel.facesView.getChildAdapterPosition(v);
            int index = panel.faceAdapter.hasMeetingPoint ? position - 1 : position;
            if (index >= 0 && index < panel.wave.getValidWaveMembers().size()) {
                WaveMember member = panel.wave.getValidWaveMembers().get(index);
                panel.goToPositionListener.goToMember(member.getUser().getMsisdn());
            }
        }
    }
}
