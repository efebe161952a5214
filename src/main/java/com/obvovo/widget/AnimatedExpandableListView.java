/*
 * Expandable list whose group clicks go to expandGroupAnimated and collapseGroupAnimated. Those
 * methods record animation data in the adapter and then call the plain expandGroup or
 * collapseGroup. The adapter must extend AnimatedExpandableListAdapter and keeps one GroupState
 * per group position, created on first use. A group whose on-screen row already reaches the list's
 * bottom edge is expanded or collapsed without any marking.
 */
package com.obvovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private AnimatedExpandableListView listView;

        /**
         * Per-group data keyed by group position; entries are only added, never removed, so each
         * position keeps one GroupState object.
         */
        private SparseArray<GroupState> groupStates = new SparseArray<GroupState>();
        private void setListView(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        private GroupState getGroupState(int groupPosition) {
            GroupState state = groupStates.get(groupPosition);
            if(state == null) {
                state = new GroupState();
                groupStates.put(groupPosition, state);
            }
            return state;
        }

        public void resetGroupHeight(int groupPosition) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.heightOverride = -1;
        }

        /**
         * Flags the group as animating open toward the given target; markCollapsing sets the same
         * fields with expanding false.
         */
        private void markExpanding(int groupPosition, int grow) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.animating = true;
            groupState.targetHeight = grow;
            groupState.expanding = true;
        }

        private void markCollapsing(int groupPosition, int shrink) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.animating = true;
            groupState.targetHeight = shrink;
            groupState.expanding = false;
        }
    }


    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
        init();
    }

    /**
     * Wrapping a null listener makes group clicks toggle through the animated methods even if no
     * listener is ever set.
     */
    private void init() {
        setOnGroupClickListener(null);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        if(!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
        }

        this.adapter = (AnimatedExpandableListAdapter) adapter;

        this.adapter.setListView(this);
    }

    /**
     * A caller's listener runs first and can claim the click by returning true; otherwise the
     * wrapper toggles the group itself. Returning true on every path stops the base list from also
     * toggling it.
     */
    private OnGroupClickListener wrapGroupClickListener(final OnGroupClickListener listener) {
        return new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if(listener != null) {
                    if (listener.onGroupClick(parent, v, groupPosition, id)) {
                        return true;
                    }
                }

                if (isGroupExpanded(groupPosition)) {
                    collapseGroupAnimated(groupPosition);
                } else {
                    expandGroupAnimated(groupPosition);
                }
                return true;
            }
        };
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(wrapGroupClickListener(onGroupClickListener));
    }

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();


    private static class GroupState {
        boolean animating = false;
        boolean expanding = false;
        int heightOverride = -1;
        int targetHeight;
    }

    private int getAnimationDuration() {
        return 0;
    }

    public boolean expandGroupAnimated(int groupPos) {
        int flatGroupPosition = getFlatListPosition(getPackedPositionForGroup(groupPos));

        if (flatGroupPosition != -1) {
            // Turns the flat position into an index among the attached children: flat position 12
            // with first visible 9 gives index 3, usable only if at least four rows are attached.
            int childCount = flatGroupPosition - getFirstVisiblePosition();
            if (childCount >= 0 && childCount < getChildCount()) {
                View groupView = getChildAt(childCount);

                if (groupView.getBottom() >= getBottom()) {
                    // The group view reaches the bottom of the list: expand without animation
                    adapter.resetGroupHeight(groupPos);
                    return expandGroup(groupPos);
                }
            }
        }

        // Reached when the group row is off screen, its flat position is -1, or its bottom is
        // above the list's; the group is marked expanding with target 0 before the expand.
        adapter.markExpanding(groupPos, 0);

        return expandGroup(groupPos);
    }

    public boolean collapseGroupAnimated(int groupPos) {

        int flatGroupPosition = getFlatListPosition(getPackedPositionForGroup(groupPos));

        // Unlike expanding, a group whose row is not among the attached children is also collapsed
        // directly, with nothing marked.
        if (flatGroupPosition != -1) {
            int childIndex = flatGroupPosition - getFirstVisiblePosition();
            if (childIndex >= 0 && childIndex < getChildCount()) {
                View groupView = getChildAt(childIndex);

                if (groupView.getBottom() >= getBottom()) {
                    // The group view reaches the bottom of the list: collapse without animation
                    return collapseGroup(groupPos);
                }
            } else
                return collapseGroup(groupPos);
        }

        // Decodes the first visible row into group and child indices; the child index is -1 when
        // that row is a group header.
        long expandablePos = getExpandableListPosition(getFirstVisiblePosition());
        int visibleChildIndex = getPackedPositionChild(expandablePos);
        int visibleGroupPos = getPackedPositionGroup(expandablePos);

        int shrinkHeightTo;

        // For example, if the top row is child 2 of this group, the shrink target is 2; if it is a
        // header or belongs to another group, the target is 0.
        if(visibleChildIndex != -1 && visibleGroupPos == groupPos) {
            // The first visible row is a child of the collapsing group
            shrinkHeightTo = visibleChildIndex;
        }
        else {
            shrinkHeightTo = 0;
        }

        adapter.markCollapsing(groupPos, shrinkHeightTo);
        // The list re-queries the adapter, then the group is collapsed.
        adapter.notifyDataSetChanged();

        return collapseGroup(groupPos);
    }
}
