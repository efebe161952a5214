/*
 * Sends a letter tap to the fast scroller that owns the adapter's listener, passing the row's
 * index in the alphabet and the header's index in the content list.
 */
package app.alphabet;

import android.view.View;

import com.viethoa.RecyclerViewFastScroller;

import app.sections.SectionHeader;

public class AlphabetClickListener implements View.OnClickListener {

    public final AlphabetAdapter.AlphabetViewHolder holder;
    public final SectionHeader item;
    public final int position;

    public AlphabetClickListener(AlphabetAdapter.AlphabetViewHolder holder, SectionHeader item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlphabetAdapter.AlphabetListener l = holder.adapter.listener;

        // With no listener attached, the tap is ignored.
        if (l == null) return;

        // The header stores the content index where its letter first appears, while position is
        // the letter's own row index captured at bind.
        int sectionPosition = item.position;
        int alphabetPosition = position;

        // The listener must be this scroller inner class; the scroller is reached through its
        // enclosing-instance field.
        RecyclerViewFastScroller.d_2 scrollerListener = (RecyclerViewFastScroller.d_2) l;
        RecyclerViewFastScroller scroller = scrollerListener.this$0;

        scroller.d(alphabetPosition);
        scroller.e(sectionPosition);
    }
}
