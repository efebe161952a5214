package app.dialog;

import android.view.View;

import com.obvovo.components.WaveMapPanel;

/**
 * Opens the wave's chat from the map panel, through the panel's callback.
 */
public class ChatButtonClick implements View.OnClickListener {
    public final WaveMapPanel panel;

    public ChatButtonClick(WaveMapPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.panelCallback != null) {
            panel.panelCallback.onShare();
        }
    }
}
