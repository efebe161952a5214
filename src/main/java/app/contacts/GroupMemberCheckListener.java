/*
 * When a member toggle changes, updates the row's subtitle, changes the editor fragment's member
 * count and footer, and adds the user to or removes them from the members slider. It reaches the
 * fragment by casting the adapter's groupCallback to MembersCallbackImpl, and reaches the slider
 * by casting the fragment's activity to EditGroupMembersNavigatorImpl, so both objects must be of
 * those types.
 */
package app.contacts;

import android.widget.CompoundButton;

import com.obvovo.R;
import com.obvovo.components.GroupMembersSlider;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.EditGroupMembersNavigatorImpl;

import app.ui.EditGroupMembersFragment;
import app.ui.MembersCallbackImpl;

/**
 * This class is a listener for checkbox in {@link GroupMembersAdapter}.
 * <p>
 * Updates the group editor and the members slider when a user is checked or unchecked.
 */
public class GroupMemberCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final GroupMembersAdapter adapter;
    public final GroupMembersAdapter.MemberViewHolder holder;
    /**
     * The row index captured at bind time, used to look up the user in the adapter's filtered
     * list.
     */
    public final int position;

    public GroupMemberCheckListener(
            GroupMembersAdapter adapter,
            GroupMembersAdapter.MemberViewHolder holder,
            int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            holder.subtitle.setText(adapter.context.getString(R.string.added_to_group));
        } else {
            holder.subtitle.setText(adapter.context.getString(R.string.btn_wave_now));
        }

        EditGroupMembersFragment.MembersCallback callback = adapter.groupCallback;
        // Reads filteredUsers with the bound position, so the list must not change between bind
        // and toggle.
        User user = adapter.filteredUsers.get(position);
        MembersCallbackImpl controller = (MembersCallbackImpl) callback;

        if (isChecked) {
            EditGroupMembersFragment fragment = controller.fragment;
            // Warn when the group reaches its member limit
            if (++fragment.memberCount == 10) {
                fragment.showMessage(R.string.error_group_max_member);
            }
            fragment.updateFooterVisibility();

            GroupMembersSlider.MembersAdapter sliderAdapter =
                    ((EditGroupMembersNavigatorImpl) controller.fragment.getActivity()).membersSlider.adapter;
            // New members go to the front of the slider, and the insert is reported at index 0 to
            // match.
            sliderAdapter.members.add(0, user);
            sliderAdapter.notifyItemInserted(0);
        } else {
            EditGroupMembersFragment fragment = controller.fragment;
            fragment.memberCount--;
            fragment.updateFooterVisibility();

            GroupMembersSlider.MembersAdapter sliderAdapter =
                    ((EditGroupMembersNavigatorImpl) controller.fragment.getActivity()).membersSlider.adapter;
            // The index is taken before removal, because after remove the user is no longer found
            // and the index would be -1.
            int index = sliderAdapter.members.indexOf(user);
            sliderAdapter.members.remove(user);
            sliderAdapter.notifyItemRemoved(index);
        }
    }
}
