// Stand-in for viethoa's RecyclerViewFastScroller (com.github.viethoa:fastscroller is not served).
// A column of letters beside a RecyclerView: tapping or dragging over a letter scrolls the list to
// that letter's section, and scrolling the list marks the letter of the first visible row.
package com.viethoa;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.viethoa.models.AlphabetItem;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFastScroller extends LinearLayout {

    private RecyclerView recyclerView;
    private final List<AlphabetItem> alphabet = new ArrayList<>();
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                markSectionOf(((LinearLayoutManager) lm).findFirstVisibleItemPosition());
            }
        }
    };

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** Shows one letter per item; a null or empty list hides the index. */
    public void setUpAlphabet(List<AlphabetItem> items) {
        alphabet.clear();
        removeAllViews();
        if (items == null || items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        alphabet.addAll(items);
        for (int i = 0; i < alphabet.size(); i++) {
            TextView letter = new TextView(getContext());
            letter.setText(alphabet.get(i).word);
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(12f);
            final int index = i;
            letter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(letter, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        }
        refreshLetters();
    }

    /** Dragging over the column selects the letter under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (alphabet.isEmpty() || getHeight() == 0) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() / getHeight() * alphabet.size());
            select(Math.max(0, Math.min(alphabet.size() - 1, index)));
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int index) {
        AlphabetItem item = alphabet.get(index);
        for (AlphabetItem other : alphabet) other.isActive = other == item;
        refreshLetters();
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(item.position, 0);
            } else {
                recyclerView.scrollToPosition(item.position);
            }
        }
    }

    private void markSectionOf(int firstVisible) {
        AlphabetItem current = null;
        for (AlphabetItem item : alphabet) {
            if (item.position <= firstVisible) current = item;
        }
        boolean changed = false;
        for (AlphabetItem item : alphabet) {
            boolean active = item == current;
            changed |= item.isActive != active;
            item.isActive = active;
        }
        if (changed) refreshLetters();
    }

    private void refreshLetters() {
        for (int i = 0; i < getChildCount() && i < alphabet.size(); i++) {
            ((TextView) getChildAt(i)).setTypeface(null, alphabet.get(i).isActive ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
