/*
 * Keeps a position captured at construction and, when run, tells the WavePresenter's contacts
 * adapter that one item was inserted there.
 */
package app.presenter;

public class NotifyInsertedRunnable implements Runnable {
    public final int position;
    public final WavePresenter owner;

    public NotifyInsertedRunnable(WavePresenter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.contactsAdapter.notifyItemInserted(position);
    }
}
