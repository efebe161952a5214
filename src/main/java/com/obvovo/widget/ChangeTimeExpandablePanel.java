/*
 * A RelativeLayout panel that grows from a small square handle into a larger area for changing or
 * expiring a wave's duration, animating between the five size states held in the state field.
 * Clicks on the handle go through ExpandClickListener. It inflates the content on first use, picks
 * the next state from the wave's change-request and acceptance flags, computes that state's width
 * and height from the measured heights of the content's child views, and animates the content
 * container there with ExpandAnimation. While an animation runs, onMeasure follows the container's
 * animated size; otherwise it reports the stored size for the current state, and the state changes
 * only when the animation ends. Buttons inside the content report to the MapChangeTimeFragment
 * given to setListener, and clicks do nothing until a Wave has been supplied and the panel has
 * been measured once.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovo.AttrIds;
import com.obvovo.R;
import com.obvovo.adapter.ChangeDurationPickerAdapter;
import com.obvovo.map.MapChangeTimeFragment;
import com.obvovo.map.MapChangeTimeHelper;
import com.obvovo.model.Wave;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.DurationFormatter;
import com.obvovo.utils.Logger;

/**
 * Reads three required child ids and an animation duration from its XML attributes; a missing id
 * or one that matches no child throws IllegalArgumentException. Sizes are kept per state in the
 * int fields below and are rewritten each time the panel enters a state, because they depend on
 * which child views are visible at that moment.
 */
public class ChangeTimeExpandablePanel extends RelativeLayout {

    private final static String TAG = ChangeTimeExpandablePanel.class.getSimpleName();

    /**
     * The handle that expands the available panel
     */
    private final int handleId;

    /**
     * The child that represents the content to be expanded when the
     * panel is opened or silently hidden when the panel is closed.
     */
    private final int contentContainerId;

    /**
     * The child that represents the content of the expandable panel
     */
    private final int contentId;

    /**
     * This and the other content views up to expireButtonLayout stay null until inflateContent
     * runs on the first open; setActiveText and the request-text setters check activeForText and
     * requestText for null, so updateTexts can run before that.
     */
    private TextView activeForText;

    private TextView requestText;

    private View timeListAndWaveButtonLayout;

    private ImageButton waveButton;

    /**
     * Duration picker whose adapter supplies the selected time when the wave button is pressed.
     */
    private TimeList timeList;

    private View leftCornerImage;

    private View rightCornerImage;

    private View rectangleView;

    private View divider;

    private LinearLayout rootContentContainer;

    private LinearLayout acceptButtonLayout;

    private LinearLayout changeButtonLayout;

    private LinearLayout expireButtonLayout;

    private Button changeDurationButton;

    private Button expireButton;

    private Button acceptButton;

    private ImageButton handleButton;

    private ViewGroup contentView;

    private ViewGroup contentContainer;

    /**
     * Receives the actions from the content: primary or secondary action on opening, showWave,
     * expireWave and acceptWave. Only the wave button checks it for null, so setListener must be
     * called before the panel is opened or any content button is used.
     */
    private MapChangeTimeFragment mapFragment;

    /**
     * Wave info
     */
    private Wave waveInfo;

    /**
     * The width of the collapsed panel
     */
    private int collapsedWidth;

    /**
     * The height of the collapsed panel
     */
    private int collapsedHeight;

    /**
     * The width in the active state
     */
    private int activeWidth;

    /**
     * The height in the active state
     */
    private int activeHeight;

    /**
     * The width in the active expanded state
     */
    private int activeExpandWidth;

    /**
     * The height in the active expanded state
     */
    private int activeExpandHeight;

    /**
     * The width in the request pending state
     */
    private int pendingWidth;

    /**
     * The height in the request pending state
     */
    private int pendingHeight;

    /**
     * The width in the request pending expanded state
     */
    private int pendingExpandWidth;

    /**
     * The height in the request pending expanded state
     */
    private int pendingExpandHeight;

    /**
     * The maximum width
     */
    private int maxMeasuredWidth;

    /**
     * Whether the content must be inflated on the next click
     */
    private boolean firstRefresh = true;

    /**
     * The duration of the expanding/collapsing
     * animation
     */
    private int animationDuration = 0;

    /**
     * Indicates whether an animation is currently running
     */
    private boolean animating = false;

    /**
     * Click listener of the handle
     */
    private ExpandClickListener clickListener;

    /**
     * Current state: 0 collapsed, 1 active, 2 active expanded,
     * 3 request pending, 4 request pending expanded
     */
    private int state = 0;

    /**
     * Declares no methods; callbacks go to the MapChangeTimeFragment given to setListener.
     */
    public interface PanelListener {
    }

    /**
     * Delegates with null attributes; the required-attribute checks in the other constructor still
     * apply.
     */
    public ChangeTimeExpandablePanel(Context context) {
        this(context, null);
    }

    public ChangeTimeExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices into the styled array: 0 handle, 1 content, 2 content container, 3 animation
        // duration in milliseconds, defaulting to 300 and later passed to Animation.setDuration.
        TypedArray a = context.obtainStyledAttributes(attrs,
                AttrIds.Styleable.ContactsExpandablePanel, 0, 0);

        this.animationDuration = a.getInteger(3, 300);
        // A resource id of 0 means the attribute was absent, so each of the three ids is
        // mandatory.
        int h = a.getResourceId(0, 0);
        if (h == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        int cc = a.getResourceId(2, 0);
        if (cc == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        int c = a.getResourceId(1, 0);
        if (c == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        this.handleId = h;
        this.contentContainerId = cc;
        this.contentId = c;

        // Size of the collapsed panel
        this.collapsedHeight = (int) getResources().getDimension(
                R.dimen.wave_map_panel_collapsed_size);
        // The collapsed panel is a square whose side is the collapsed-size dimension;
        // animateCollapse relies on this by passing collapsedHeight as the end width.
        this.collapsedWidth = this.collapsedHeight;

        // The TypedArray is released only after every value has been read from it.
        a.recycle();
    }

    /**
     * Initialize placement and behavior
     */
    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation finishes, so the id lookups happen here rather than
        // in the constructor.
        super.onFinishInflate();

        // The cast makes a handle that is not an ImageButton fail with ClassCastException; a
        // missing one fails with the exception below.
        this.handleButton = (ImageButton) findViewById(this.handleId);
        if (this.handleButton == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an existing "
                    + "child.");
        }

        this.contentContainer = (ViewGroup) findViewById(this.contentContainerId);

        if (this.contentContainer == null) {
            throw new IllegalArgumentException("The content container attribute must refer " +
                    "to an existing child.");
        }

        this.contentView = (ViewGroup) findViewById(this.contentId);
        if (this.contentView == null) {
            throw new IllegalArgumentException("The content attribute must refer " + "to an " +
                    "existing child.");
        }

        // contentView must already hold a child with this id when inflated, or this throws
        // NullPointerException; the child stays hidden until inflateContent replaces contentView's
        // children.
        this.contentView.findViewById(R.id.map_change_time_content_container).setVisibility(View.GONE);
        // A single listener instance is kept so that public methods such as setWaveAndRefreshInfo
        // and refreshWithAnimation drive the same state machine as the handle.
        this.clickListener = new ExpandClickListener();
        this.handleButton.setOnClickListener(this.clickListener);
    }

    /**
     * Sizes the panel according to its current state, or to the
     * content container while an animation is running.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String wmode = "";

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Let RelativeLayout.onMeasure() measure the children
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // maxMeasuredWidth keeps the largest width spec size seen and never shrinks; every open
        // state uses it as its width, and handleClick ignores clicks while it is still 0, before
        // the first measure pass.
        maxMeasuredWidth = Math.max(widthSpecSize, maxMeasuredWidth);
        if (widthSpecMode == MeasureSpec.AT_MOST)
        {
          wmode += "Width (Mode=AT_MOST ";
        }
        else if (widthSpecMode == MeasureSpec.EXACTLY)
        {
          wmode += "Width (Mode=EXACTLY ";
        }
        else if (widthSpecMode == MeasureSpec.UNSPECIFIED)
        {
          wmode += "Width (Mode=UNSPECIFIED ";
        }
        wmode += " Size=" + widthSpecSize + ") ";

        if (heightSpecMode == MeasureSpec.AT_MOST)
        {
          wmode += "Height (Mode=AT_MOST ";
        }
        else if (heightSpecMode == MeasureSpec.EXACTLY)
        {
          wmode += "Height (Mode=EXACTLY ";
        }
        else if (heightSpecMode == MeasureSpec.UNSPECIFIED)
        {
          wmode += "Height (Mode=UNSPECIFIED ";
        }
        wmode += " Size=" + heightSpecSize + ") ";

        int w, h;
        // During an animation the panel follows the container, whose layout params ExpandAnimation
        // changes on every frame, so panel and container grow together.
        if (animating) {
            w = contentContainer.getMeasuredWidth();
            h = contentContainer.getMeasuredHeight();
        } else {

            // Otherwise the stored size for the current state is used. The apply...State methods
            // write these values before each animation starts, so once the animation ends and
            // state changes, the panel settles at the target size. Example: state 0 with a 48 px
            // collapsed dimension measures 48 by 48.
            if (this.state == 0) {
                w = collapsedWidth;
                h = collapsedHeight;
            } else if (this.state == 1) {
                w = this.activeWidth;
                h = this.activeHeight;
            } else if (this.state == 2) {
                w = this.activeExpandWidth;
                h = this.activeExpandHeight;
            } else if (this.state == 3) {
                w = this.pendingWidth;
                h = this.pendingHeight;
            } else if (this.state == 4) {
                w = this.pendingExpandWidth;
                h = this.pendingExpandHeight;
            } else {
                // Any state outside 0 to 4 measures as 0 by 0.
                h = 0;
                w = 0;
            }
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Stores the wave and, if the panel is open, calls handleClick. With a non-null wave in states
     * 1 to 4 that always collapses the panel, because handleClick's request branches fire only
     * from state 0. Texts are then updated from the new wave.
     */
    public void setWaveAndRefreshInfo(Wave waveInfo) {
        this.waveInfo = waveInfo;
        if (this.state != 0) {
            this.clickListener.handleClick();
        }
        updateTexts();
    }

    /**
     * Like setWaveAndRefreshInfo but leaves the panel's state and size untouched; only the texts
     * change.
     */
    public void setWaveAndRefreshInfoWithouAnim(Wave waveInfo) {
        this.waveInfo = waveInfo;
        updateTexts();
    }

    /**
     * Remaining time is the end time minus the current clock, so the text is only as current as
     * the last call; an end time 90000 ms ahead formats a 90-second duration.
     */
    private void updateTexts() {
        if (this.waveInfo != null) {
            setActiveText(DurationFormatter.format(this.waveInfo.getEndTime() - System.currentTimeMillis(), this.getContext(), false, false));
            if (!waveInfo.isAcceptedByMe() && waveInfo.hasChangeRequest()) {
                setRequestPendingTextForMe(waveInfo.getRequester().getName());
            } else if (!waveInfo.isAcceptedByOther() && waveInfo.hasChangeRequest()) {
                updateRequestText();
            }
        }
    }

    private void updateRequestText() {
        // The duration is formatted before the null checks, so this needs a non-null waveInfo;
        // updateTexts checks that before calling.
        String durationText = DurationFormatter.format(waveInfo.getRequestedDuration(), this.getContext(), false, false);
        if (this.requestText != null && this.waveInfo != null) {
            this.requestText.setText(this.getContext().getString(R.string.you_have_sent_a_request_to_change_the_duration_to, durationText));
        }
    }

    /**
     * Shows the requester's name and the requested duration; does nothing until the content is
     * inflated.
     */
    private void setRequestPendingTextForMe(String name) {
        if (this.requestText != null && this.waveInfo != null) {
            this.requestText.setText(
                    this.getContext().getString(R.string.s_has_send_a_request_to_change_the_duration_of_this_wave_to_2s,
                            name, DurationFormatter.format(this.waveInfo.getRequestedDuration(), this.getContext(), false, false)));
        }
    }

    private void setActiveText(String text) {
        if (this.activeForText != null) {
            this.activeForText.setText(this.getContext().getString(R.string.active_for_s1, text));
        }
    }

    /**
     * handleButton is assigned in onFinishInflate, so this must not be called before inflation
     * finishes.
     */
    public void setButtonImage(int resId) {
        this.handleButton.setImageResource(resId);
    }

    /**
     * Collapses an open panel. With includePending false the call is ignored while an animation
     * runs; with true it starts a collapse anyway, sized from the state the panel had before the
     * running animation, since state changes only at animation end.
     */
    public void refreshWithAnimation(boolean includePending) {
        if ((includePending || !this.animating) && this.state != 0) {
            this.clickListener.animateCollapse();
        }
    }

    public void updateButtonImage(Wave wave) {
        // The first icon shows when there is no change request or both sides have accepted it; the
        // second whenever a request is still open on either side.
        if (!wave.hasChangeRequest() || (wave.isAcceptedByMe() && wave.isAcceptedByOther())) {
            this.setButtonImage(R.drawable.ic_change_duration);
        } else {
            this.setButtonImage(R.drawable.ic_change_duration_new);
        }
    }

    /**
     * Must be called before the panel is opened or any content button is used; see mapFragment.
     */
    public void setListener(MapChangeTimeFragment fragment) {
        this.mapFragment = fragment;
    }

    /**
     * A simple {@link Animation} let the panel sliding easier.
     * It is in charge of expanding or collapsing the panel when
     * the user clicks on the handle.
     *
     * @see ExpandClickListener
     */
    private class ExpandAnimation extends Animation {

        /**
         * Start values and deltas are fixed at construction, so a stored state size that changes
         * later does not affect an animation already built.
         */
        private final int startWidth;

        private final int widthDelta;

        private final int startHeight;

        private final int heightDelta;

        /**
         * Initialize the animation
         *
         * @param startWidth   The initial width of the content container
         * @param endWidth     The final width of the content container
         * @param startHeight  The initial height of the content container
         * @param endHeight    The final height of the content container
         */
        public ExpandAnimation(int startWidth, int endWidth, int startHeight, int endHeight) {
            Logger.d(TAG, "New ExpandAnimation (" + startWidth + ", " + startHeight + ") -> ("
                    + endWidth + ", " + endHeight + ")");
            this.startWidth = startWidth;
            // Deltas are negative when shrinking; going from 300 to 48 gives -252.
            this.widthDelta = endWidth - startWidth;
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
        }

        /**
         * The interpolation is given as a number between 0 and 1.
         * 0 meaning the animation just started and 1 indicating it is
         * finished.
         *
         * @param interpolatedTime The interpolation time
         * @param transformation   The transform matrix that should be set with the values.
         *                         It contains rotation/scale information besides simple translation.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Each frame writes the interpolated width and height into the container's layout
            // params; setLayoutParams requests a new layout, which remeasures the panel through
            // onMeasure. Example: start 48, delta 252, interpolatedTime 0.5 gives 48 + 126 = 174.
            ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
            params.width = (int) (startWidth + (widthDelta * interpolatedTime));
            params.height = (int) (startHeight + (heightDelta * interpolatedTime));
            contentContainer.setLayoutParams(params);
        }

        /**
         * Indicates the animation always requires the render tree to calculate the frame
         * transformation matrix
         *
         * @see Animation#willChangeBounds()
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Custom click listener dedicated to expanding and collapsing the panel
     * according to the current state of the widget
     */
    private class ExpandClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Handle clicks and programmatic refreshes share this one path.
            handleClick();
        }

        public void handleClick() {
            Logger.d("borrar", "refresh info " + firstRefresh + " " + maxMeasuredWidth);
            // Ignore any click events if we don't know our size
            if (maxMeasuredWidth == 0 || waveInfo == null) return;

            // Content is inflated on the first open and again after each completed collapse,
            // because onAnimationEnd sets firstRefresh back to true when state reaches 0.
            if (firstRefresh) {
                inflateContent();
                firstRefresh = false;
            }
            // Change the state of the panel
            if (waveInfo != null && !waveInfo.isAcceptedByMe() && waveInfo.hasChangeRequest() && state == 0) {
                switchToActivePending();
            } else if (waveInfo != null && !waveInfo.isAcceptedByOther() && waveInfo.hasChangeRequest() && state == 0) {
                switchToActivePending();
            } else {
                // States 1 to 4 all collapse here; moving between a state and its expanded form is
                // done by the change-duration button, not the handle.
                switch (state) {
                    case 0:
                        switchToActive();
                        break;

                    case 1:
                        animateCollapse();
                        break;

                    case 2:
                        animateCollapse();
                        break;

                    case 3:
                        animateCollapse();
                        break;

                    case 4:
                        animateCollapse();
                        break;
                }
            }
        }

        /**
         * Runs the animation on the content container and switches to
         * nextState once it ends
         */
        private void startAnimation(Animation anim, final int nextState) {
            Logger.d(TAG, "doAnimation: nextState is " + nextState);
            // A null animation means the current state has no transition to nextState; nothing
            // runs and state stays as it is.
            if (anim != null) {
                anim.setDuration(animationDuration);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Logger.d(TAG, "Animation started...");
                        // Set at start so onMeasure follows the container from the first frame.
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // The state is committed only here, so until the animation finishes,
                        // handleClick and the change-duration button still act on the previous
                        // state.
                        state = nextState;
                        if (state == 0) {
                            // Reaching the collapsed state forces a fresh inflation on the next
                            // open, discarding the previous content views.
                            firstRefresh = true;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // The container is made visible before starting, since the animation only changes
                // its layout params.
                contentContainer.setVisibility(View.VISIBLE);
                contentContainer.startAnimation(anim);
            }
        }

        /**
         * Shrinks from the current state's stored size back to the collapsed square; state 0 has
         * no case, so calling this while collapsed does nothing.
         */
        private void animateCollapse() {
            Animation anim = null;
            switch (state) {
                case 1:
                    // collapsedHeight doubles as the end width; the two are equal, as set in the
                    // constructor.
                    anim = new ExpandAnimation(activeWidth, collapsedHeight, activeHeight,
                            collapsedHeight);
                    break;

                case 2:
                    anim = new ExpandAnimation(activeExpandWidth, collapsedHeight, activeExpandHeight,
                            collapsedHeight);
                    break;

                case 3:
                    anim = new ExpandAnimation(pendingWidth, collapsedHeight, pendingHeight,
                            collapsedHeight);
                    break;

                case 4:
                    anim = new ExpandAnimation(pendingExpandWidth, collapsedHeight, pendingExpandHeight,
                            collapsedHeight);
                    break;
            }
            startAnimation(anim, 0);
        }

        private void switchToActive() {
            Logger.d(TAG, "Change to active state");
            if (waveInfo != null) {
                MapChangeTimeHelper.update(getContext(), waveInfo.getId(), false);
                ChangeTimeExpandablePanel.this.updateButtonImage(waveInfo);
            }
            // applyActiveState runs before the animation is built because it recomputes
            // activeWidth and activeHeight, which are the target sizes below.
            applyActiveState();
            if (waveInfo != null) {
                ChangeTimeExpandablePanel.this.updateButtonImage(waveInfo);
            }

            Animation anim = null;
            // State 1 has no case, so re-entering the current state builds no animation.
            switch (state) {
                case 0:
                    anim = new ExpandAnimation(collapsedWidth, activeWidth, collapsedHeight, activeHeight);
                    break;

                case 2:
                    anim = new ExpandAnimation(activeExpandWidth, activeWidth, activeExpandHeight, activeHeight);
                    break;

                case 3:
                    anim = new ExpandAnimation(pendingWidth, activeWidth, pendingHeight, activeHeight);
                    break;

                case 4:
                    anim = new ExpandAnimation(pendingExpandWidth, activeWidth, pendingExpandHeight, activeHeight);
                    break;

            }
            // The fragment is notified when the animation starts, not when it ends.
            mapFragment.onPrimaryAction();

            startAnimation(anim, 1);
        }

        /**
         * Opens the request-pending state 3 from collapsed, active or pending-expanded. Unlike
         * switchToActive it reads waveInfo without a null check, so it needs a non-null wave.
         */
        private void switchToActivePending() {
            Logger.d(TAG, "Change to active + request pending state");
            MapChangeTimeHelper.update(getContext(), waveInfo.getId(), false);
            // Sizes are recomputed first so pendingWidth and pendingHeight hold current targets.
            applyActivePendingState();
            ChangeTimeExpandablePanel.this.updateButtonImage(waveInfo);

            Animation anim = null;
            // States 2 and 3 have no case, so entering from them builds no animation and leaves
            // the state as is.
            switch (state) {
                case 0:
                    anim = new ExpandAnimation(collapsedWidth, pendingWidth, collapsedHeight, pendingHeight);
                    break;

                case 1:
                    anim = new ExpandAnimation(activeWidth, pendingWidth, activeHeight, pendingHeight);
                    break;

                case 4:
                    anim = new ExpandAnimation(pendingExpandWidth, pendingWidth, pendingExpandHeight, pendingHeight);
                    break;

            }
            // Opening into state 3 reports the secondary action, where switchToActive reports the
            // primary one.
            mapFragment.onSecondaryAction();

            startAnimation(anim, 3);
        }

        /**
         * Reached from the change-duration button in state 1; it grows the panel by the picker
         * row's height.
         */
        private void switchToActiveExpand() {
            Logger.d(TAG, "Change to active expand state");
            applyActiveExpandState();

            Animation anim = null;
            switch (state) {
                case 0:
                    anim = new ExpandAnimation(collapsedWidth, activeExpandWidth, collapsedHeight, activeExpandHeight);
                    break;

                case 1:
                    anim = new ExpandAnimation(activeWidth, activeExpandWidth, activeHeight, activeExpandHeight);
                    break;

                case 3:
                    anim = new ExpandAnimation(pendingWidth, activeExpandWidth, pendingHeight, activeExpandHeight);
                    break;

                case 4:
                    anim = new ExpandAnimation(pendingExpandWidth, activeExpandWidth, pendingExpandHeight, activeExpandHeight);
                    break;

            }

            startAnimation(anim, 2);
        }

        /**
         * Reached from the change-duration button in state 3; it grows into the pending-expanded
         * size.
         */
        private void switchToActivePendingExpand() {
            Logger.d(TAG, "Change to active + request pending expand state");
            applyActivePendingExpandState();

            Animation anim = null;
            switch (state) {
                case 0:
                    anim = new ExpandAnimation(collapsedWidth, pendingExpandWidth, collapsedHeight, pendingExpandHeight);
                    break;

                case 1:
                    anim = new ExpandAnimation(activeWidth, activeExpandWidth, activeHeight, pendingExpandHeight);
                    break;

                case 2:
                    anim = new ExpandAnimation(activeExpandWidth, pendingExpandWidth, activeExpandHeight, pendingExpandHeight);
                    break;

                case 3:
                    anim = new ExpandAnimation(pendingWidth, pendingExpandWidth, pendingHeight, pendingExpandHeight);
                    break;

            }

            startAnimation(anim, 4);
        }

        /**
         * Replaces whatever contentView holds with a fresh copy of the change-duration layout, so
         * views and listeners from a previous open are dropped.
         */
        private void inflateContent() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            contentView.removeAllViews();
            // Inflating into contentView attaches the new views to it. The unspecified measure
            // that follows gives each child a measured height, which the apply...State methods sum
            // through getViewHeight before any layout pass has run.
            inflater.inflate(R.layout.wave_map_change_duration_content, contentView);

            // Measure the new content immediately
            contentView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            findViewsAndSetListeners();
        }

        /**
         * The text views, divider and time list are looked up inside contentView; the other views
         * are looked up from the whole panel, so their ids must be unique within it. Every id here
         * must exist, since later code uses these views without checks.
         */
        private void findViewsAndSetListeners() {
            activeForText = (TextView) contentView.findViewById(R.id.text_active_for);
            divider = contentView.findViewById(R.id.divider);
            requestText = (TextView) contentView.findViewById(R.id.text_request);
            timeListAndWaveButtonLayout = contentView.findViewById(R.id.linear_time_list_and_wave_button);
            timeList = (TimeList) contentView.findViewById(R.id.list_time);
            TimeList.bind(timeList, R.color.wave_blue_dark, R.color.wave_blue_dark, R.color.wave_blue_dark,
                    R.color.wave_white);


            leftCornerImage = findViewById(R.id.img_left_corner);
            rightCornerImage = findViewById(R.id.img_right_corner);
            rectangleView = findViewById(R.id.view_rectangle);
            waveButton = (ImageButton) findViewById(R.id.button_wave);
            // Shows the wave with the duration selected in the picker, then collapses even if an
            // animation is running.
            waveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapFragment != null) {
                        ChangeDurationPickerAdapter adapter = timeList.getAdapter();
                        mapFragment.showWave(adapter.getSelectedTime());
                        refreshWithAnimation(true);
                    }
                }
            });
            changeDurationButton = (Button) findViewById(R.id.button_change_duration);
            // Toggles between a state and its expanded form, 1 with 2 and 3 with 4; in state 0 it
            // does nothing.
            changeDurationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (state) {
                        case 1:
                            ExpandClickListener.this.switchToActiveExpand();
                            break;

                        case 2:
                            ExpandClickListener.this.switchToActive();
                            break;

                        case 3:
                            ExpandClickListener.this.switchToActivePendingExpand();
                            break;

                        case 4:
                            ExpandClickListener.this.switchToActivePending();
                            break;
                    }
                }
            });
            // Expire and accept go straight to the fragment without changing the panel's state.
            expireButton = (Button) findViewById(R.id.button_expire);
            expireButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapFragment.expireWave();
                }
            });
            acceptButton = (Button) findViewById(R.id.button_accept);
            acceptButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapFragment.acceptWave();
                }
            });
            // Only its bottom padding is used, in the height sums below.
            rootContentContainer = (LinearLayout) findViewById(R.id.linear_layout_root_content_container);
            acceptButtonLayout = (LinearLayout) findViewById(R.id.linear_layout_button_accept);
            changeButtonLayout = (LinearLayout) findViewById(R.id.linear_layout_button_change);
            expireButtonLayout = (LinearLayout) findViewById(R.id.linear_layout_button_expire);
        }

        /**
         * Shows the active texts and buttons and computes the active size. With no wave it
         * collapses instead and leaves the old size.
         */
        private void applyActiveState() {
            if (waveInfo == null) {
                refreshWithAnimation(true);
                return;
            }
            // Normal button backgrounds; the expanded states switch these to the grey drawable.
            expireButton.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector);
            acceptButton.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector);
            updateTexts();
            // The width is the widest spec seen so far, not the content's own width.
            activeWidth = maxMeasuredWidth;
            requestText.setVisibility(View.GONE);
            timeListAndWaveButtonLayout.setVisibility(View.GONE);
            updateCorners(false, false);
            // A fixed-duration wave hides the change-duration button, leaving expire alone.
            if (waveInfo.isDurationFixed()) {
                acceptButtonLayout.setVisibility(View.GONE);
                changeButtonLayout.setVisibility(View.GONE);
                expireButtonLayout.setVisibility(View.VISIBLE);
            } else {
                acceptButtonLayout.setVisibility(View.GONE);
                changeButtonLayout.setVisibility(View.VISIBLE);
                expireButtonLayout.setVisibility(View.VISIBLE);
            }
            // The height sums the rows shown in this state plus the root's bottom padding, using
            // each view's last measured height. Example: rows of 40, 2 and 52 px with 8 px padding
            // give 102 px.
            activeHeight = getViewHeight(activeForText) + getViewHeight(divider)
                    + getViewHeight(expireButton) + rootContentContainer.getPaddingBottom();
        }

        private void applyActiveExpandState() {
            activeExpandWidth = maxMeasuredWidth;
            if (waveInfo == null) {
                refreshWithAnimation(true);
                return;
            }
            updateTexts();
            expireButton.setBackgroundResource(R.drawable.wave_button_map_grey);
            acceptButton.setBackgroundResource(R.drawable.wave_button_map_grey);
            requestText.setVisibility(View.GONE);
            if (waveInfo.isDurationFixed()) {
                acceptButtonLayout.setVisibility(View.GONE);
                changeButtonLayout.setVisibility(View.GONE);
                expireButtonLayout.setVisibility(View.VISIBLE);
                updateCorners(false, false);
            } else {
                timeListAndWaveButtonLayout.setVisibility(View.VISIBLE);
                acceptButtonLayout.setVisibility(View.GONE);
                changeButtonLayout.setVisibility(View.VISIBLE);
                expireButtonLayout.setVisibility(View.VISIBLE);
                // Right corner only: the time list gets the background without its top-left
                // corner, and the change button loses its corners.
                updateCorners(false, true);
            }
            // Adds the picker row to the active sum and subtracts 5 dp. Example: 102 px active
            // plus a 120 px row, minus 5 dp at density 2 (10 px), gives 212 px.
            activeExpandHeight = getViewHeight(activeForText) + getViewHeight(divider)
                    + getViewHeight(expireButton) + rootContentContainer.getPaddingBottom() +
                    getViewHeight(timeListAndWaveButtonLayout) - (int) AppUtils.dpToPx(5.0F, getContext());
        }

        private void applyActivePendingState() {
            pendingWidth = maxMeasuredWidth;
            if (waveInfo == null) {
                refreshWithAnimation(true);
                return;
            }
            expireButton.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector);
            acceptButton.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector);
            updateTexts();
            requestText.setVisibility(View.VISIBLE);
            updateCorners(false, false);
            if (waveInfo.isDurationFixed()) {
                acceptButtonLayout.setVisibility(View.GONE);
                changeButtonLayout.setVisibility(View.GONE);
                expireButtonLayout.setVisibility(View.VISIBLE);
            } else {
                timeListAndWaveButtonLayout.setVisibility(View.GONE);
                if (!waveInfo.isAcceptedByMe()) {
                    acceptButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    acceptButtonLayout.setVisibility(View.GONE);
                }
                changeButtonLayout.setVisibility(View.VISIBLE);
                expireButtonLayout.setVisibility(View.VISIBLE);
            }
            // The active rows plus the request text row, the bottom padding and an extra 5 dp.
            pendingHeight = getViewHeight(activeForText) + getViewHeight(divider)
                    + getViewHeight(requestText) + getViewHeight(expireButton) + rootContentContainer.getPaddingBottom()
                    + (int) AppUtils.dpToPx(5.0F, getContext());
        }

        /**
         * Pending-expanded: the picker row and the request text are both shown, with both corners
         * when the duration can change.
         */
        private void applyActivePendingExpandState() {
            pendingExpandWidth = maxMeasuredWidth;
            if (waveInfo == null) {
                refreshWithAnimation(true);
                return;
            }
            updateTexts();
            requestText.setVisibility(View.VISIBLE);
            expireButton.setBackgroundResource(R.drawable.wave_button_map_grey);
            acceptButton.setBackgroundResource(R.drawable.wave_button_map_grey);
            if (waveInfo.isDurationFixed()) {
                acceptButtonLayout.setVisibility(View.GONE);
                changeButtonLayout.setVisibility(View.GONE);
                expireButtonLayout.setVisibility(View.VISIBLE);
                updateCorners(false, false);
            } else {
                timeListAndWaveButtonLayout.setVisibility(View.VISIBLE);
                if (!waveInfo.isAcceptedByMe()) {
                    acceptButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    acceptButtonLayout.setVisibility(View.GONE);
                }
                changeButtonLayout.setVisibility(View.VISIBLE);
                expireButtonLayout.setVisibility(View.VISIBLE);
                updateCorners(true, true);
            }
            // Sums the request text, the picker row and the common rows, minus 10 dp; unlike the
            // other three sums it does not add the root's bottom padding.
            pendingExpandHeight = getViewHeight(activeForText) + getViewHeight(divider)
                    + getViewHeight(requestText) + getViewHeight(expireButton) +
                    getViewHeight(timeListAndWaveButtonLayout) - (int) AppUtils.dpToPx(10.0F, getContext());
        }


        /**
         * Hides all three corner views, then shows the rectangle with whichever corners are
         * requested. The time list uses the drawable without a top-left corner only for
         * right-only, and the change button drops its corners whenever any corner shows. Example:
         * (true, true) shows both corners, a full time-list background and a cornerless change
         * button.
         */
        private void updateCorners(boolean leftCorner, boolean rightCorner) {
            rectangleView.setVisibility(View.GONE);
            leftCornerImage.setVisibility(View.GONE);
            rightCornerImage.setVisibility(View.GONE);

            if (leftCorner) {
                rectangleView.setVisibility(View.VISIBLE);
                leftCornerImage.setVisibility(View.VISIBLE);
            }
            if (rightCorner) {
                rectangleView.setVisibility(View.VISIBLE);
                rightCornerImage.setVisibility(View.VISIBLE);
            }
            if (!leftCorner && rightCorner) {
                setTimeListBackground(1);
            } else {
                setTimeListBackground(2);
            }
            if (leftCorner || rightCorner) {
                setChangeButtonBackground(1);
            } else {
                setChangeButtonBackground(2);
            }
        }

        /**
         * Returns measured height plus top and bottom padding and margins. Example: 40 px
         * measured, 4 px padding and 2 px margins on each side give 52 px. The view must sit in a
         * LinearLayout, or the cast throws ClassCastException.
         */
        private int getViewHeight(View view) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            int result = view.getMeasuredHeight() + view.getPaddingBottom()
                    + view.getPaddingTop() + layoutParams.topMargin;
            result += layoutParams.bottomMargin;
            return result;
        }

        /**
         * 1 selects the cornerless selector and 2 the normal one; any other value leaves the
         * background unchanged.
         */
        private void setChangeButtonBackground(int typeOfButton) {
            switch (typeOfButton) {
                case 1:
                    changeDurationButton.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector_no_corners);
                    break;
                case 2:
                    changeDurationButton.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector);
                    break;
            }
        }

        /**
         * 1 selects the selector without the top-left corner and 2 the full one; any other value
         * changes nothing.
         */
        private void setTimeListBackground(int typeOfButton) {
            switch (typeOfButton) {
                case 1:
                    timeListAndWaveButtonLayout.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector_no_left_top_corner);
                    break;
                case 2:
                    timeListAndWaveButtonLayout.setBackgroundResource(R.drawable.wave_button_map_blue_neon_selector);
                    break;
            }
        }
    }
}
