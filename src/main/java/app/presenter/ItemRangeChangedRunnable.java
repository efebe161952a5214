/*
 * Wraps a notifyItemRangeChanged call on the presenter's contactsAdapter in a Runnable, with both
 * values fixed at construction. For example, 3 and 2 redraw rows 3 and 4.
 */
package app.presenter;

public class ItemRangeChangedRunnable implements Runnable {
    public final int positionStart;
    public final int itemCount;

    public final WavePresenter presenter;

    public ItemRangeChangedRunnable(WavePresenter presenter, int positionStart, int itemCount) {
        this.presenter = presenter;
        this.positionStart = positionStart;
        this.itemCount = itemCount;
    }

    @Override
    public void run() {
        this.presenter.contactsAdapter.notifyItemRangeChanged(this.positionStart, this.itemCount);
    }
}
