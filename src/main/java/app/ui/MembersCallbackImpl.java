/*
 * Binds the edit-members fragment to the MembersCallback interface, which declares no methods.
 */
package app.ui;

public class MembersCallbackImpl implements EditGroupMembersFragment.MembersCallback {
    public final EditGroupMembersFragment fragment;

    public MembersCallbackImpl(final EditGroupMembersFragment owner) {
        this.fragment = owner;
    }
}
