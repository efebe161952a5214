/*
 * Shows a row of dot images, one per page of a ViewPager, with the current page's dot in the
 * selected drawable. setPager attaches the row to a pager: it drops any earlier pager's observer
 * and listeners, builds the dots, and then listens for page selection, adapter swaps and adapter
 * data changes. Data changes and new adapters rebuild the row, while page selection only restyles
 * it. createIndicators reads the pager's current item, so it must not run before a pager is set.
 */
package com.obvovo.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvovo.R;

public class ChooseTheWayIndicator
        extends LinearLayout
        implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    public Context context = null;
    public ViewPager pager;
    /**
     * Registered on the current adapter only; onChanged rebuilds the dots from the pager adapter's
     * count, which keeps the row in step with data set changes.
     */
    public DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            createIndicators(pager.getAdapter().getCount());
        }
    };

    public ChooseTheWayIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Moves the observer from the old adapter to the new one, so only the active adapter triggers
     * rebuilds; with no new adapter the dots stay as they are.
     */
    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(adapterObserver);
        }

        if (newAdapter != null) {
            createIndicators(newAdapter.getCount());
            newAdapter.registerDataSetObserver(adapterObserver);
        }
    }

    /**
     * The pager and its adapter must be non-null, since both are dereferenced without checks;
     * calling this again with another pager first detaches the previous one.
     */
    public void setPager(ViewPager pager) {
        if (this.pager != null) {
            if (this.pager.getAdapter() != null) {
                this.pager.getAdapter().unregisterDataSetObserver(adapterObserver);
            }
            this.pager.removeOnPageChangeListener(this);
            this.pager.removeOnAdapterChangeListener(this);
            this.pager = null;
        }

        this.pager = pager;
        createIndicators(pager.getAdapter().getCount());
        this.pager.addOnPageChangeListener(this);
        this.pager.addOnAdapterChangeListener(this);
        this.pager.getAdapter().registerDataSetObserver(adapterObserver);
    }

    /**
     * All dots are reset to the unselected icon and size before one is marked. A position with no
     * dot, as in an empty row, marks none.
     */
    private void setSelectedIndicator(final int position) {
        for (int view = 0; view < getChildCount(); view++) {
            ImageView imageView = (ImageView) getChildAt(view);
            imageView.setImageResource(R.drawable.ic_indicator_unselected);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.choose_indicator_size);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.choose_indicator_size);
            imageView.setLayoutParams(layoutParams);
        }

        ImageView selectedView = (ImageView) getChildAt(position);
        if (selectedView != null) {
            selectedView.setImageResource(R.drawable.ic_indicator_selected);
        }
    }

    /**
     * Dots are added without a drawable, and the closing setSelectedIndicator call gives each one
     * its image and size: a count of 3 with current item 1 yields unselected, selected,
     * unselected. A count of 0 leaves an empty row.
     */
    public final void createIndicators(int indUn) {
        removeAllViewsInLayout();
        for (int view = 0; view < indUn; view++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.choose_indicator_margin), 0, (int) context.getResources().getDimension(R.dimen.choose_indicator_margin), 0);
            addView(imageView, layoutParams);
        }
        setSelectedIndicator(pager.getCurrentItem());
    }
}
