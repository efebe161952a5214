package app.dialog;

import android.view.View;

import com.obvovo.components.WaveMapPanel;

/**
 * The "more" item of the panel's faces: the map is fitted to every member.
 */
public class MapPanelMemberClick implements View.OnClickListener {
    public final WaveMapPanel panel;

    public MapPanelMemberClick(WaveMapPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.goToPositionListener != null) {
            panel.goToPositionListener.showAll();
        }
    }
}
