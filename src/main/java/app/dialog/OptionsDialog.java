package app.dialog;

import android.content.Context;
import android.view.View;

import com.obvovo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the wave map: the meeting point, the map type, leaving the wave, a ride to the
 * meeting point and the route to it. Entries whose listener is not set are left out, so a
 * one-to-one wave has no leave entry and a wave without meeting point has no ride or route.
 */
public class OptionsDialog extends ActionDialog {
    public View.OnClickListener shareLocationListener;
    public View.OnClickListener mapTypeListener;
    public View.OnClickListener leaveListener;
    public View.OnClickListener uberListener;
    public View.OnClickListener meetingPointListener;
    public boolean hasMeetingPoint;
    public boolean isNormalMap;

    public OptionsDialog(Context context, GroupOptionsSheetParams options) {
        super(context);
    }

    @Override
    public List<ActionItem> createActions() {
        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(R.drawable.ic_action_meeting_point,
                hasMeetingPoint ? R.string.map_action_change_meeting_point : R.string.map_action_set_meeting_point,
                shareLocationListener));
        actions.add(new ActionItem(R.drawable.ic_action_map_type,
                isNormalMap ? R.string.map_action_traffic_map : R.string.map_action_normal_map,
                mapTypeListener));
        actions.add(new ActionItem(R.drawable.ic_action_route, R.string.map_action_route, meetingPointListener));
        actions.add(new ActionItem(R.drawable.ic_action_uber, R.string.map_action_uber, uberListener));
        actions.add(new ActionItem(R.drawable.ic_action_leave_group, R.string.map_action_leave_wave, leaveListener, true));
        return actions;
    }
}
