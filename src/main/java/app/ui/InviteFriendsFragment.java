/*
 * Member-editing list screen built on SearchFragment with search turned off and no action-bar
 * action. createAdapter wires a contacts adapter to the MeetingPointPresenter and starts loading
 * the current user's contacts on a background thread.
 */
package app.ui;

import com.obvovo.R;

import java.util.ArrayList;

import app.contacts.NonWaveContactsAdapter;
import app.dialog.FilterableAdapter;
import app.presenter.UpdateAlphabetCallback;
import app.presenter.MeetingPointListCallback;
import app.presenter.MeetingPointPresenter;
import app.usecase.CurrentOwnUserTask;

public class InviteFriendsFragment extends SearchFragment {

    @Override
    public void onActionBarActionClick() {
        // do nothing
    }

    @Override
    public String getTitle() {
        return getString(R.string.edit_group_members);
    }

    @Override
    public void hideToolbar() {
        super.hideToolbar();
    }

    /**
     * Stores the adapter on the presenter before returning it, so the alphabet callback and the
     * list callback can update it when the background task finishes; the adapter starts with an
     * empty list.
     */
    @Override
    public FilterableAdapter createAdapter() {
        InviteFriendClickListener listener = new InviteFriendClickListener(this);
        MeetingPointPresenter presenter = (MeetingPointPresenter) this.presenter;
        presenter.adapter = new NonWaveContactsAdapter(new ArrayList<>(), listener, presenter.getContext());
        presenter.adapter.callback = new UpdateAlphabetCallback(presenter);
        // Runs the task on a new plain thread, so the callback runs off the main thread unless it
        // switches threads itself.
        new Thread(new CurrentOwnUserTask(presenter.useCase, new MeetingPointListCallback(presenter))).start();
        return presenter.adapter;
    }

    @Override
    public String getScreenName() {
        return "InviteFriendsView";
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }
}
