package app.ui;

public class MembersCallbackImpl implements EditGroupMembersFragment.MembersCallback {
    public final EditGroupMembersFragment owner;

    public MembersCallbackImpl(final EditGroupMembersFragment owner) {
        this.owner = owner;
    }
}
