/*
 * Wraps a RecyclerView and a RecyclerViewFastScroller inflated from recycler_view_with_alphabet,
 * and forwards the adapter and layout manager to the list.
 */
package com.obvovo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.viethoa.RecyclerViewFastScroller;
import com.obvovo.R;

import app.dialog.FilterableAdapter;

import java.util.List;

public class RecyclerViewWithAlphabet
        extends LinearLayout {
    public RecyclerView recyclerView;
    public RecyclerViewFastScroller fastScroller;

    public RecyclerViewWithAlphabet(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.recycler_view_with_alphabet, this, true);
        this.recyclerView = view.findViewById(R.id.rvList);
        this.fastScroller = view.findViewById(R.id.fast_scroller);
    }

    /**
     * The adapter is set on the list before the scroller is bound to it, and the scroller then
     * gets the adapter's alphabet; the list still needs setLayoutManager before it shows any
     * items.
     */
    public void setAdapter(FilterableAdapter adapter) {
        recyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(recyclerView);
        List alphabet = adapter.getAlphabetItems();

        fastScroller.setUpAlphabet(alphabet);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }
}
