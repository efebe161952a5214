/*
 * Supplies a group's option sheet with two actions, edit group name then leave group, each bound
 * to one of the listener fields.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.obvovo.R;

import java.util.ArrayList;
import java.util.List;

public class GroupOptionsSheet extends ActionDialog {

  public View.OnClickListener leaveGroupClickListener;
  public View.OnClickListener editGroupClickListener;

  public GroupOptionsSheet(Context context, GroupOptionsSheetParams options) {
    super(context);
  }

  /**
   * The listener fields are read when this runs, so assigning them later does not change actions
   * already built.
   */
  @Override public List<ActionItem> createActions() {
    List<ActionItem> actions = new ArrayList<>();
    actions.add(new ActionItem(R.drawable.ic_action_edit,
        R.string.map_action_edit_group_name,
        editGroupClickListener));
    // Leave group is the only action given the trailing true argument.
    actions.add(new ActionItem(R.drawable.ic_action_leave_group,
        R.string.map_action_leave_group,
        leaveGroupClickListener,
        true));
    return actions;
  }
}
