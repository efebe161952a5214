package app.presenter;

import java.util.ArrayList;

/**
 * Save result in meeting point adapter
 */
public class MeetingPointListUpdater implements Runnable {

    public final MeetingPointPresenter presenter;
    public final ArrayList list;

    public MeetingPointListUpdater(MeetingPointPresenter presenter, ArrayList list) {
        this.presenter = presenter;
        this.list = list;
    }

    @Override
    public void run() {
        // New lists replace both allUsers and filteredUsers, so any earlier filter is dropped.
        // The adapter never holds the list passed in.
        presenter.adapter.allUsers = new ArrayList<>();
        presenter.adapter.filteredUsers = new ArrayList<>();
        presenter.adapter.allUsers.addAll(list);
        presenter.adapter.filteredUsers.addAll(list);
        presenter.adapter.notifyDataSetChanged();
        presenter.view.updateAlphabet();
    }

}
