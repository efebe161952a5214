/*
 * A horizontal list that shows a ChangeDurationPicker adapter filled with eight fixed duration
 * choices from 15 minutes to 8 hours. It pauses and resumes the picker as the list is hidden,
 * shown or detached. bindWithOption builds the picker, appends the shared presets to its options,
 * installs it as the adapter and hooks up recycling and visibility callbacks. Visibility and
 * detach events reach the picker only through the public visibilityListener field, which binding
 * fills in.
 */
package com.obvovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvovo.R;
import com.obvovo.adapters.ChangeDurationPicker;
import com.obvovo.utils.Logger;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class TimeList extends HListView {

    /**
     * Shared by every TimeList and built on the first buildPresets call, so the unit labels come
     * from that first context's resources and are never re-read.
     */
    private static ChangeDurationPicker.DurationOption[] presets;
    /**
     * Null until bindWithOption runs; before that, visibility and detach events are not forwarded
     * anywhere.
     */
    public VisibilityListener visibilityListener;

    public TimeList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeList(Context context) {
        super(context);
    }

    public interface VisibilityListener {
        void visibilityChanged(int visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching is reported as GONE so the listener pauses the picker exactly as it would for
        // a hidden list.
        if (visibilityListener != null) visibilityListener.visibilityChanged(View.GONE);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Also fires when an ancestor's visibility changes, in which case changedView is that
        // ancestor rather than this list.
        if (visibilityListener != null) visibilityListener.visibilityChanged(visibility);
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public ChangeDurationPicker getAdapter() {
        // The cast throws ClassCastException if an adapter of any other type was set.
        return (ChangeDurationPicker) super.getAdapter();
    }

    /**
     * Each option pairs the number shown, a unit label and a length, for example 2700000 = 45 × 60
     * × 1000 for the 45-minute entry.
     */
    private static ChangeDurationPicker.DurationOption[] buildPresets(Context context) {
        if (presets == null) {
            String hours = context.getString(R.string.hours);
            String hour = context.getString(R.string.hour);
            String minutes = context.getString(R.string.minutes);

            // durations in milliseconds
            final ChangeDurationPicker.DurationOption preset0 = new ChangeDurationPicker.DurationOption("15", minutes, 900000L);
            final ChangeDurationPicker.DurationOption preset1 = new ChangeDurationPicker.DurationOption("30", minutes, 1800000L);
            final ChangeDurationPicker.DurationOption preset2 = new ChangeDurationPicker.DurationOption("45", minutes, 2700000L);
            // Only the one-hour option uses the singular label; every other hour entry uses the
            // plural.
            final ChangeDurationPicker.DurationOption preset3 = new ChangeDurationPicker.DurationOption("1", hour, 3600000L);
            final ChangeDurationPicker.DurationOption preset4 = new ChangeDurationPicker.DurationOption("2", hours, 7200000L);
            final ChangeDurationPicker.DurationOption preset5 = new ChangeDurationPicker.DurationOption("4", hours, 14400000L);
            final ChangeDurationPicker.DurationOption preset6 = new ChangeDurationPicker.DurationOption("6", hours, 21600000L);
            final ChangeDurationPicker.DurationOption preset7 = new ChangeDurationPicker.DurationOption("8", hours, 28800000L);

            presets = new ChangeDurationPicker.DurationOption[]{
                    preset0,
                    preset1,
                    preset2,
                    preset3,
                    preset4,
                    preset5,
                    preset6,
                    preset7
            };
        }
        // The same array instance is returned on every call.
        return presets;
    }

    public static void bind(TimeList timeList, int viewId, int addId, int subId, int dividerId) {
        // Shorthand for bindWithOption with showPresents set to true.
        TimeList.bindWithOption(timeList, viewId, addId, subId, dividerId, true);
    }

    public static void bindWithOption(TimeList timeList, int viewId, int addId, int subId, int dividerId, boolean showPresents) {
        Context context = timeList.getContext();
        final ChangeDurationPicker picker = new ChangeDurationPicker(context, viewId, addId, subId, dividerId, showPresents);
        // The presets are added after whatever the list returned by getOptions already contains.
        List<ChangeDurationPicker.DurationOption> list = picker.getOptions();
        ChangeDurationPicker.DurationOption[] presets = TimeList.buildPresets(context);
        for (ChangeDurationPicker.DurationOption preset : presets) {
            list.add(preset);
        }
        // The adapter is set only after the options are filled in.
        timeList.setAdapter(picker);
        timeList.setRecyclerListener(new AbsHListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Each view that moves to the scrap heap is handed back to the picker.
                picker.recycleView(view);
            }
        });
        timeList.visibilityListener = new VisibilityListener() {
            @Override
            public void visibilityChanged(int visibility) {
                Logger.log("TimeList", "Visibility changed to " + visibility);
                // Any value other than VISIBLE pauses, including GONE sent on detach; only VISIBLE
                // resumes.
                if (visibility != View.VISIBLE) picker.pause();
                else picker.resume();
            }
        };
    }
}
