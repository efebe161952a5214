/*
 * Smoothly scrolls the chat adapter's RecyclerView back to position 0, packaged as a Runnable so
 * it can be posted.
 */
package app.dialog;

import com.obvovo.components.ChatAdapter;

public class ScrollToTopRunnable implements Runnable {

    public final ChatAdapter holder;

    public ScrollToTopRunnable(final ChatAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.recyclerView.smoothScrollToPosition(0);
    }
}
