/*
 * Holds an EditGroupMembersFragment as a MembersListener and declares no methods of its own.
 */
package app.ui;

public class ViewContractAdapter implements EditGroupMembersFragment.MembersListener {
  public final EditGroupMembersFragment presenter;

  public ViewContractAdapter(EditGroupMembersFragment presenter) {
    this.presenter = presenter;
  }
}
