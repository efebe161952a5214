/*
 * Contacts panel that each tap on its handle moves from collapsed to minimized (one colored circle
 * per contact) to maximized (one row per contact) and back to collapsed. The constructor reads the
 * child ids from attributes, onFinishInflate looks those children up, and refreshWave stores the
 * contacts and wave and rebuilds whichever content is showing. Each step inflates and measures the
 * target content to get its size, then runs an ExpandAnimation that resizes the content container.
 * While the animation runs, onMeasure reports the container's size; when it ends, the state
 * advances and the matching content is shown. A ContactsPanelListener hears mode changes and taps.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvovo.AttrIds;
import com.obvovo.R;
import com.obvovo.images.CircleTransform;
import com.obvovo.model.Contact;
import com.obvovo.model.Wave;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactsExpandablePanel extends RelativeLayout {

    private View handleView;
    private View contentContainer;
    private View panelLayout;

    /**
     * The minimized and maximized containers are looked up lazily by the inflate methods, which
     * also set these sizes; the animations and onMeasure read the sizes, so each stays 0 until its
     * content has been built once.
     */
    private View maximizedContainer;
    private int maximizedWidth;
    private int maximizedHeight;
    private View minimizedContainer;
    private int minimizedWidth;
    private int minimizedHeight;
    private int collapsedHeight;
    private int collapsedWidth;

    /**
     * The panel's own copy of the contacts; refreshWave replaces its contents, and both row
     * builders walk it in order.
     */
    private List<Contact> contacts = new ArrayList<>();
    private Wave wave;

    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_MINIMIZED = 1;
    private static final int STATE_MAXIMIZED = 2;

    /**
     * Changes only when a transition's animation ends, so during an animation it still names the
     * state being left.
     */
    private int state = STATE_COLLAPSED;

    /**
     * True from an animation's start until its end; handle taps are ignored meanwhile, and
     * onMeasure uses the content container's size instead of a stored one.
     */
    private boolean animating = false;
    /**
     * Milliseconds for every transition, read from attribute index 3 and defaulting to 300.
     */
    private int animationDuration = 0;

    private ContactsPanelListener callback;
    /**
     * Largest width spec size onMeasure has seen; it becomes the maximized width, so the maximized
     * panel takes the widest width its parent has offered.
     */
    private int maxMeasuredWidth;

    private final int handleId;
    private final int containerId;
    private final int contentId;


    /**
     * The boolean in the click callbacks is true for taps on maximized rows and false for taps on
     * minimized circles. setCallback must run before any toggle or tap, because each of these
     * calls goes straight to the stored listener.
     */
    public interface ContactsPanelListener {
        void onCollapseRequested();
        void onExpandModeChanged(boolean maximized);
        void onContactClicked(Contact contact, boolean maximized);
        void onSelfClicked(Contact contact, boolean maximized);
    }

    private class ToggleClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(android.view.View v) {
            // Each tap advances one step: collapsed to minimized, minimized to maximized,
            // maximized to collapsed; taps during an animation are dropped.
            if (animating)
                return;

            switch (state) {
                case ContactsExpandablePanel.STATE_COLLAPSED:
                    animateToMinimized();
                    break;
                case ContactsExpandablePanel.STATE_MINIMIZED:
                    animateToMaximized();
                    break;
                case ContactsExpandablePanel.STATE_MAXIMIZED:
                    animateCollapse();
                    break;
                default:
                    throw new AssertionError("Invalid state:" + state);
            }
        }
    }

    private class ExpandAnimation extends Animation {
        private final int startWidth;
        private final int deltaWidth; // distance to expand
        private final int startHeight;
        private final int deltaHeight;

        /**
         * Stores start values and deltas so each frame is a linear blend; for example widths 48 to
         * 320 give a delta of 272, and at interpolated time 0.5 the width is 48 + 136 = 184.
         */
        public ExpandAnimation(final int startWidth, final int targetWidth, final int startHeight, final int targetHeight) {

            Logger.debug("ContactsExpandablePanel", "New ExpandAnimation ("+startWidth+", "+startHeight+") -> ("+targetWidth+", "+targetHeight+")");

            this.startWidth = startWidth;
            deltaWidth = targetWidth - startWidth;

            this.startHeight = startHeight;
            deltaHeight = targetHeight - startHeight;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {

            // Writes the blended size into the content container's layout params and reapplies
            // them, so the container is laid out again every frame.
            ViewGroup.LayoutParams layout = contentContainer.getLayoutParams();
            layout.width  = (int) (startWidth + deltaWidth * interpolatedTime);
            layout.height = (int) (startHeight + deltaHeight * interpolatedTime);
            contentContainer.setLayoutParams(layout);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public ContactsExpandablePanel(final Context context) {
        this(context, null);
    }

    public ContactsExpandablePanel(final Context context, final AttributeSet set) {
        super(context, set);

        // Attribute index 0 is the handle, 2 the content container that animates, and 1 the panel
        // layout holding the minimized and maximized content; a missing id for any of them throws.
        final TypedArray an = context.obtainStyledAttributes(set, AttrIds.Styleable.ContactsExpandablePanel, 0, 0);
        animationDuration = an.getInteger(3, 300);

        int id = an.getResourceId(0, 0);
        if (id == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }
        handleId = id;

        id = an.getResourceId(2, 0);
        if (id == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }
        containerId = id;

        id = an.getResourceId(1, 0);
        if (id == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }
        contentId = id;

        // The collapsed panel is a square whose side is the collapsed-size dimension, truncated to
        // whole pixels.
        collapsedHeight =  (int)this.getResources().getDimension(R.dimen.wave_map_panel_collapsed_size);
        collapsedWidth = collapsedHeight;

        an.recycle();

    }

    public void setCallback(final ContactsPanelListener callback) {
        this.callback = callback;
    }

    /**
     * handleView is set in onFinishInflate, so this works only after inflation.
     */
    public void setOnButtonLongClick(final OnLongClickListener listener) {
        handleView.setOnLongClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
        }

        contentContainer = findViewById(containerId);
        if (contentContainer == null) {
            throw new IllegalArgumentException("The content container attribute must refer to an existing child.");
        }

        panelLayout = findViewById(contentId);
        if (panelLayout == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }

        // Only local lookups happen here; the minimizedContainer and maximizedContainer fields
        // stay null until the inflate methods fill them, and the collapse code checks them for
        // null.
        View minimized = panelLayout.findViewById(R.id.map_contacts_minimized_container);
        minimized.setVisibility(View.GONE);

        View maximized = panelLayout.findViewById(R.id.map_contacts_maximized_container);
        maximized.setVisibility(View.GONE);

        handleView.setOnClickListener(new ToggleClickListener());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // super.onMeasure measures the children; setMeasuredDimension at the end then replaces the
        // panel's own size with one chosen from the state.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Widest width offered so far, used as the maximized width
        maxMeasuredWidth = Math.max(widthSpecSize, maxMeasuredWidth);

        String measureReport = "";

        if(widthSpecMode == MeasureSpec.AT_MOST) {
            measureReport += "Width (Mode=AT_MOST ";
        }
        else if(widthSpecMode == MeasureSpec.EXACTLY) {
            measureReport += "Width (Mode=EXACTLY ";
        }
        else if(widthSpecMode == MeasureSpec.UNSPECIFIED) {
            measureReport += "Width (Mode=UNSPECIFIED ";
        }

        measureReport += " Size="+widthSpecSize+") ";

        if(heightSpecMode == MeasureSpec.AT_MOST) {
            measureReport += "Height (Mode=AT_MOST ";
        }
        else if(heightSpecMode == MeasureSpec.EXACTLY) {
            measureReport += "Height (Mode=EXACTLY ";
        }
        else if(heightSpecMode == MeasureSpec.UNSPECIFIED) {
            measureReport += "Height (Mode=UNSPECIFIED ";
        }

        measureReport += " Size="+heightSpecSize+") ";

        int w = 0;
        int h = 0;

        // While animating, the panel takes the content container's size as just measured, which
        // follows the layout params ExpandAnimation writes each frame; otherwise it uses the size
        // stored for the current state.
        if ( animating ) {
            w = contentContainer.getMeasuredWidth();
            h = contentContainer.getMeasuredHeight();
        }
        else if (state == STATE_COLLAPSED) {
            w = collapsedWidth;
            h = collapsedHeight;
        }
        else if (state == STATE_MINIMIZED) {

            w = minimizedWidth;
            h = minimizedHeight;
        }
        else if(state == STATE_MAXIMIZED) {
            w = maximizedWidth;
            h = maximizedHeight;
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Copies the contacts into the panel's own list and rebuilds only the content currently shown;
     * a collapsed panel rebuilds nothing here, since animateToMinimized inflates rows from the
     * stored list on the next tap.
     */
    public void refreshWave(Contact me, final List<Contact> waveContacts, final Wave newWave) {
        Logger.debug("ContactsExpandablePanel", "Refresing data with "+waveContacts.size()+" users");
        this.wave = newWave;
        this.contacts.clear();
        this.contacts.addAll(waveContacts);

        if(state == STATE_MAXIMIZED) {
            inflateMaximizedView();
        }
        else if(state == STATE_MINIMIZED) {
            inflateMinimizedView();
        }
    }

    private void inflateMaximizedView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        if (maximizedContainer == null) { //The View that contains the maximized content
            maximizedContainer = panelLayout.findViewById(R.id.map_contacts_maximized_container);
        }

        //VISIBLE - if the panel has been collapsed, this sets the maximized view to "reappear"
        maximizedContainer.setVisibility(View.VISIBLE);

        //Clear the contents
        final LinearLayout container = (LinearLayout) maximizedContainer.findViewById(R.id.map_contacts_maximized_content_container);
        container.removeAllViews();

        //Put the rows in
        inflateMaximizedContacts(inflater, container, wave);

        Logger.debug("ContactsExpandablePanel", "Container measured with is "+getMeasuredWidth());

        // UNSPECIFIED specs let the container report its natural height with every row,
        // independent of the panel's current size.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpect = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        maximizedContainer.measure(wSpec, hSpect);

        // The width is the widest one offered to the panel, not the measured one. The height adds
        // the minimized container's bottom margin, so that field must already be set; taps reach
        // maximized only through minimized, where inflateMinimizedView sets it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) minimizedContainer.getLayoutParams();
        maximizedWidth = maxMeasuredWidth;
        maximizedHeight = maximizedContainer.getMeasuredHeight() + layoutParams.bottomMargin;

        Logger.debug("ContactsExpandablePanel", "inflateMaximizedAlt() Layout size is ("+maximizedWidth+", "+maximizedHeight+") MaximizedView is ("+maximizedContainer.getMeasuredWidth()+","+
                maximizedContainer.getMeasuredHeight()+")");
    }

    private void inflateMaximizedContacts(LayoutInflater inflater, LinearLayout container, Wave newWave) {
        final int[] colorsArray = getContext().getResources().getIntArray(R.array.wave_contacts_colors);
        int colorIndex = 0;
        // Each contact takes the color at its position; contacts past the end of the color array
        // get no row, and each one sends its own error report. With 8 colors and 10 contacts, 8
        // rows are built and 2 reports are sent.
        for(Contact contact : contacts) {
            if(colorIndex < colorsArray.length) {
                inflateMaximizedRow2(inflater, container, colorsArray[colorIndex], contact, newWave, colorIndex);
                colorIndex++;
            }
            else {
                ErrorReporter.report("Too contacts in a wave", contacts.size()+" users in a wave", new Exception());
            }

        }

        // The add and remove buttons are inflated every time but attached only when the wave
        // allows adding; at a wave contact count of 10 or more the add button stays shown but
        // disabled.
        View buttonsView = inflater.inflate(R.layout.wave_map_contacts_add_remove_buttons, null);

        if(newWave.canAddContacts()) {
            container.addView(buttonsView); //Go ahead and add it

            //Disable the add button if there are too many users in the list
            ButtonFont addButton = (ButtonFont) buttonsView.findViewById(R.id.button_add);
            if(newWave.getContactCount() >= 10) {
                addButton.setEnabled(false);
            }
            else {
                addButton.setEnabled(true);
            }
        }
    }

    /**
     * A contact the wave contains gets its row color, and any other gets white; callers pass the
     * wave's own record of the contact, looked up by user id.
     */
    private void applyCircleColor(WaveCircle circle, Wave newWave, Contact contact, int color) {

        if(newWave.containsContact(contact)) {
            circle.setColor(color);
        }
        else {
            circle.setColor(Color.WHITE);
        }

    }

    private void inflateMaximizedRow2(final LayoutInflater inflater, final LinearLayout container, int color, final Contact contact, Wave newWave, int rowIndex) {
        Logger.debug("ContactsExpandablePanel", "inflateMaximizedRow() for user "+contact);

        // Inflating with the container as root appends the row to it. The lookups below rely on
        // every earlier row having had its ids cleared at the end of this method, so only the new
        // row still carries these ids.
        inflater.inflate(R.layout.wave_map_contact_maximized_row, container);

        View containerView = container.findViewById(R.id.container_maximized_contact);
        final WaveCircle circle = (WaveCircle)container.findViewById(R.id.wave_circle);
        TextView labelName = (TextView)container.findViewById(R.id.text_name);
        TextView labelType = (TextView)container.findViewById(R.id.text_status);
        final ImageView contactImage = (ImageView)container.findViewById(R.id.image_contact);
        final View noAvatarView = container.findViewById(R.id.no_avatar);
        final TextView characterView = (TextView) container.findViewById(R.id.character);


        final Context ctx = getContext();

        final boolean self = contact.isMe();

        // The status text comes from the wave's record of this contact, found by user id, not from
        // the contact passed in.
        labelType.setText(newWave.getStatusLabel(newWave.getContactById(contact.getUserId()), ctx));

        Logger.debug("ContactsExpandablePanel", "Status for " + labelName.getText() + ": " + newWave.getStatusLabel(newWave.getContactById(contact.getUserId()), ctx));


        // The user's own row is labelled with the me string in a lighter blue.
        if(self) {
            labelName.setText(getResources().getString(R.string.me));
            labelName.setTextColor(ctx.getResources().getColor(R.color.wave_blue_light));
        }
        else {
            labelName.setText(contact.getDisplayName());
            labelName.setTextColor(ctx.getResources().getColor(R.color.wave_white));
        }

        containerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (self) {
                    callback.onSelfClicked(contact, true);
                } else {
                    callback.onContactClicked(contact, true);
                }
            }
        });
        final String avatarUrl = contact.getAvatarUrl();


        // With an avatar URL, Picasso loads a circle-cropped image into the row; if loading fails,
        // the row falls back to the same initials badge used when there is no URL.
        if(avatarUrl != null) {
            contactImage.setVisibility(View.VISIBLE);
            noAvatarView.setVisibility(View.GONE);
            Picasso.with(ctx).load(avatarUrl).transform(new CircleTransform()).into(contactImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    contactImage.setVisibility(View.GONE);
                    noAvatarView.setVisibility(View.VISIBLE);

                    GradientDrawable shapeDrawable = (GradientDrawable)noAvatarView.getBackground();
                    //The avatar could not be loaded, show the initials instead
                    shapeDrawable.setColor(ctx.getResources().getColor(R.color.wave_blue_disable));

                    String initials = self ? AppUtils.getInitials(getResources().getString(R.string.me)) :AppUtils.getInitials(contact.getDisplayName());

                    characterView.setText(initials);
                    // setTextSize with a single float uses scaled pixels, so the initials are
                    // 12sp.
                    characterView.setTextSize(12.0f);
                }
            });
        }
        else {

            contactImage.setVisibility(View.GONE);
            noAvatarView.setVisibility(View.VISIBLE);
            //No avatar, show the initials instead
            GradientDrawable shapeDrawable = (GradientDrawable)noAvatarView.getBackground();
            shapeDrawable.setColor(ctx.getResources().getColor(R.color.wave_blue_disable));

            String initials = self ? AppUtils.getInitials(getResources().getString(R.string.me)) :AppUtils.getInitials(contact.getDisplayName());

            characterView.setText(initials);
            characterView.setTextSize(12.0f);
        }

        applyCircleColor(circle, newWave, newWave.getContactById(contact.getUserId()), color);

        //Clear the ids so that findViewById finds the views of the next inflated row
        circle.setId(View.NO_ID);
        labelName.setId(View.NO_ID);
        labelType.setId(View.NO_ID);
        contactImage.setId(View.NO_ID);
        characterView.setId(View.NO_ID);
        noAvatarView.setId(View.NO_ID);
        containerView.setId(View.NO_ID);

    }

    private void inflateMinimizedView() {

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        if (minimizedContainer == null) {
            minimizedContainer = panelLayout.findViewById(R.id.map_contacts_minimized_container);
        }

        //Clear the contents
        final LinearLayout container = (LinearLayout) minimizedContainer.findViewById(R.id.map_contacts_minimized_content_container);
        container.removeAllViews();

        //Put the rows in
        inflateMinimizedContacts(inflater, container);

        // Only the inner content container is measured, unconstrained. The stored height adds the
        // outer container's top and bottom margins, while the width is the inner width alone. The
        // minimized content is not made visible here; that happens when the animation ends.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpect = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        container.measure(wSpec, hSpect);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) minimizedContainer.getLayoutParams();
        minimizedWidth = container.getMeasuredWidth();
        minimizedHeight = layoutParams.topMargin + container.getMeasuredHeight() + layoutParams.bottomMargin;


        Logger.debug("ContactsExpandablePanel", "inflateMinimizedAlt() Layout size is ("+minimizedWidth+", "+minimizedHeight+") Container pos ("+minimizedContainer.getTop()+", "+minimizedContainer.getBottom()+")");

    }

    /**
     * Same color rule and error reporting as the maximized rows, without the add and remove
     * buttons.
     */
    private void inflateMinimizedContacts(LayoutInflater inflater, LinearLayout container) {
        final int[] colorsArray = getContext().getResources().getIntArray(R.array.wave_contacts_colors);

        int colorIndex = 0;
        for(Contact contact : contacts) {
            if(colorIndex < colorsArray.length) {
                inflateMinimizedRow2(inflater, container, colorsArray[colorIndex], contact);
                colorIndex++;
            }
            else {
                ErrorReporter.report("Too contacts in a wave", contacts.size()+" users in a wave", new Exception());
            }

        }
    }

    private void inflateMinimizedRow2(LayoutInflater inflater, LinearLayout container, int color, final Contact contact) {

        Logger.debug("ContactsExpandablePanel", "inflateMinimizedRow() for user "+contact);

        inflater.inflate(R.layout.wave_map_contact_minimized_row, container);

        WaveCircle circle = (WaveCircle) container.findViewById(R.id.wave_circle);
        circle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (contact.isMe()) callback.onSelfClicked(contact, false);
                else callback.onContactClicked(contact, false);
            }
        });

        applyCircleColor(circle, wave, wave.getContactById(contact.getUserId()), color);

        circle.setId(View.NO_ID);
    }

    private void animateCollapse() {
        Logger.debug("ContactsExpandablePanel", "doCollapseAnimation: state is "+state);

        Animation a = null;

        // Content is hidden before the shrink starts, so only the resizing container shows while
        // it shrinks; the animation starts from the stored size of the state being left.
        if(state == STATE_MAXIMIZED) {
            if (maximizedContainer != null) {
                maximizedContainer.setVisibility(View.GONE);
            }
            a = new ExpandAnimation(maximizedWidth, collapsedWidth, maximizedHeight, collapsedHeight);
        }
        else if(state == STATE_MINIMIZED) {
            if (minimizedContainer != null) {
                minimizedContainer.setVisibility(View.GONE);
            }
            if (maximizedContainer != null) {
                maximizedContainer.setVisibility(View.GONE);
            }
            a = new ExpandAnimation(minimizedWidth, collapsedWidth, minimizedHeight, collapsedHeight);
        }
        else {
            // Already collapsed: no animation and no onCollapseRequested.
            return;
        }

        callback.onCollapseRequested();

        runTransition(a, STATE_COLLAPSED);

    }

    private void animateToMinimized() {
        Logger.debug("ContactsExpandablePanel", "doMaximize1Animation");

        callback.onExpandModeChanged(false);
        // Inflation must come first because it measures the rows and sets minimizedWidth and
        // minimizedHeight, the animation's target size.
        inflateMinimizedView();

        Animation a = new ExpandAnimation(collapsedWidth, minimizedWidth, collapsedHeight, minimizedHeight);
        runTransition(a, STATE_MINIMIZED);
    }

    private void animateToMaximized() {
        Logger.debug("ContactsExpandablePanel", "doMaximize2Animation");

        callback.onExpandModeChanged(true);
        // The strip is hidden at once, while inflateMaximizedView makes the maximized content
        // visible at once, so the new rows show while the panel grows.
        if (minimizedContainer != null) {
            minimizedContainer.setVisibility(View.GONE);
        }
        inflateMaximizedView();

        Animation a = new ExpandAnimation(minimizedWidth, maximizedWidth, minimizedHeight, maximizedHeight);
        runTransition(a, STATE_MAXIMIZED);

    }

    private void runTransition(Animation a, final int nextState) {

        Logger.debug("ContactsExpandablePanel", "doAnimation: nextState is " + nextState);

        // animating becomes true only in onAnimationStart and state changes only in
        // onAnimationEnd, so other code sees the old state for the whole animation.
        a.setDuration(animationDuration);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                Logger.debug("ContactsExpandablePanel", "Animation started...");
                animating = true;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                animating = false;
                state = nextState;

                // Minimized content first becomes visible here, once the container has reached its
                // full size.
                switch (state) {
                    case STATE_MINIMIZED:
                        minimizedContainer.setVisibility(View.VISIBLE);
                        break;
                    case STATE_MAXIMIZED:
                        maximizedContainer.setVisibility(View.VISIBLE);
                        break;
                    //Nothing to do after collapsing, the containers were already hidden
                }
            }
        });

        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.startAnimation(a);

    }

    /**
     * force bypasses only the animating check: a forced call during an animation starts a collapse
     * from the stored size of the current state, and a collapsed panel is left alone either way.
     */
    public void collapseIfAllowed(boolean force) {
        if(force || !animating) {
            if(state != STATE_COLLAPSED) {
                animateCollapse();
            }
        }
    }
}
