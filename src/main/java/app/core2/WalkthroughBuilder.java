/*
 * Builds a walkthrough overlay inside a FrameLayout at run time. It consists of a "tap here"
 * marker placed at a given pixel position, a speech bubble with a tail hanging below it holding a
 * title, an HTML body and up to two buttons. showWalkthrough builds the whole view tree in code
 * and places the marker with a ConstraintSet. It then waits for the first layout pass to learn the
 * marker's screen position. Only after that does it constrain the tail and the bubble body and
 * pass them to WalkthroughBubbleListener. The root container has a fixed static id, so each call
 * replaces any previous walkthrough, and hideWalkthrough finds it by that id to remove it.
 */
package app.core2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import app.dialog.TapHereImageView;
import app.di.IdSequence;

import com.obvovo.R;

public class WalkthroughBuilder {

    /**
     * The id is generated once per process and shared by every instance, so at most one
     * walkthrough container can be found in an overlay by this id.
     */
    private static final int WALK_ROOT_CONTAINER_ID = View.generateViewId();
    public FrameLayout overlay;
    public Resources resources;
    public Context context;

    public WalkthroughBuilder(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public final void showWalkthrough(final FrameLayout overlay, int yPos, int xPos, final String title, final String subTitle, String htmlNegativeText, View.OnClickListener bubbleClickListener,
                                 String htmlPositiveText, View.OnClickListener nextClickListener, final boolean showTapHere, final int tailXPos, final int topMargin) {
        // Stored so hideWalkthrough can later find and remove the container.
        this.overlay = overlay;
        final ConstraintSet constraintSet = new ConstraintSet();

        // Removing the earlier container first keeps repeated calls from stacking overlays.
        ConstraintLayout layout = overlay.findViewById(WALK_ROOT_CONTAINER_ID);
        if (null != layout)
            overlay.removeView(layout);

        layout = new ConstraintLayout(context);
        layout.setId(WALK_ROOT_CONTAINER_ID);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.addView(layout);
        final ConstraintLayout rootView = layout;

        final TapHereImageView tapHereBackgroundImageView = new TapHereImageView(context);
        int currentId = IdSequence.INITIAL_ID;
        tapHereBackgroundImageView.setId(View.generateViewId());
        tapHereBackgroundImageView.setImageResource(R.drawable.tap_here_background);
        // A size of 0 by 0 is a placeholder; the real size comes from constrainWidth and
        // constrainHeight on the ConstraintSet below.
        tapHereBackgroundImageView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        final AppCompatImageView tailImageView = new AppCompatImageView(context);
        tailImageView.setId(View.generateViewId());
        tailImageView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        tailImageView.setImageResource(R.drawable.ic_walkthrough_bubble_tail);

        final TextView titleTextView = new TextView(context, null, R.style.ModalWalkthroughTitle);
        titleTextView.setId(View.generateViewId());
        titleTextView.setTextColor(resources.getColor(R.color.primary_white));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_l));
        titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleTextView.setTypeface(ResourcesCompat.getFont(context, R.font.wave_fonts), Typeface.BOLD);
        titleTextView.setText(title);

        final TextView subTitleTextView = new TextView(context, null, R.style.ModalWalkthroughBody);
        subTitleTextView.setId(View.generateViewId());
        LinearLayout.LayoutParams subTitleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleLayoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.margin_16), 0, 0);
        subTitleTextView.setLayoutParams(subTitleLayoutParams);
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_m));
        subTitleTextView.setTextColor(resources.getColor(R.color.primary_white));
        subTitleTextView.setTypeface(ResourcesCompat.getFont(context, R.font.wave_fonts));
        // Only the subtitle is parsed as HTML; the button texts below are set as given.
        subTitleTextView.setText(Html.fromHtml(subTitle));

        final LinearLayout bubbleLayout = new LinearLayout(context);
        bubbleLayout.setId(View.generateViewId());
        bubbleLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleLayout.setBackgroundResource(R.drawable.walkthrough_dialog_background);
        // The zero height is replaced by a WRAP_CONTENT constraint in configureBubbleLayout.
        bubbleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        bubbleLayout.addView(titleTextView);
        bubbleLayout.addView(subTitleTextView);

        final ConstraintLayout bubbleConstraintLayout = new ConstraintLayout(context);
        bubbleConstraintLayout.setId(View.generateViewId());
        bubbleConstraintLayout.addView(tailImageView);
        bubbleConstraintLayout.addView(bubbleLayout);

        rootView.addView(tapHereBackgroundImageView);
        rootView.addView(bubbleConstraintLayout);

        // The button row is created only when at least one button text is non-null. When both are
        // present, the divider drawable is shown between them.
        if (htmlNegativeText != null || htmlPositiveText != null) {
            final LinearLayout buttonsLinearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams buttonsLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonsLinearLayoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.margin_16), 0, 0);
            buttonsLinearLayout.setLayoutParams(buttonsLinearLayoutParams);
            buttonsLinearLayout.setDividerDrawable(resources.getDrawable(R.drawable.standard_horizontal_divider));
            buttonsLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            buttonsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The positive button is added before the negative one, so it sits at the start of the
            // row. Each has weight 1, so two buttons split the width equally.
            if (htmlPositiveText != null) {
                LinearLayout.LayoutParams positiveButtonLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                positiveButtonLayoutParams.weight = 1;

                Button positiveButton = new Button(context);
                positiveButton.setLayoutParams(positiveButtonLayoutParams);
                positiveButton.setTypeface(ResourcesCompat.getFont(context, R.font.wave_fonts), Typeface.BOLD);
                positiveButton.setTextColor(resources.getColor(R.color.primary_white));
                positiveButton.setBackgroundResource(R.drawable.purple_dark_button);
                positiveButton.setAllCaps(false);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.button_font_size));
                positiveButton.setText(htmlPositiveText);
                // The positive button runs nextClickListener.
                positiveButton.setOnClickListener(nextClickListener);
                buttonsLinearLayout.addView(positiveButton);
            }

            if (htmlNegativeText != null) {
                LinearLayout.LayoutParams negativeButtonLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                negativeButtonLayoutParams.weight = 1;

                Button negativeButton = new Button(context);
                negativeButton.setLayoutParams(negativeButtonLayoutParams);
                negativeButton.setTypeface(ResourcesCompat.getFont(context, R.font.wave_fonts), Typeface.BOLD);
                negativeButton.setTextColor(resources.getColor(R.color.primary_purple_dark));
                negativeButton.setBackgroundResource(R.drawable.white_button);
                negativeButton.setAllCaps(false);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.button_font_size));
                negativeButton.setText(htmlNegativeText);
                // The negative button runs bubbleClickListener.
                negativeButton.setOnClickListener(bubbleClickListener);
                buttonsLinearLayout.addView(negativeButton);
            }
            bubbleLayout.addView(buttonsLinearLayout);
        }

        // xPos and yPos are pixel positions turned into biases by dividing by the overlay's
        // measured size, so the overlay must already be measured. For example, xPos 270 in a
        // 1080-pixel-wide overlay gives a horizontal bias of 0.25.
        final float yBias = yPos;
        final float xBias = xPos;
        // When showTapHere is false, the marker collapses to 1 pixel high but keeps its width and
        // bias. It stays the anchor that the bubble's top hangs from.
        constraintSet.constrainHeight(tapHereBackgroundImageView.getId(), showTapHere ? (resources.getDimensionPixelOffset(R.dimen.walkthrough_tap_here_size)) : 1);
        constraintSet.constrainWidth(tapHereBackgroundImageView.getId(), resources.getDimensionPixelOffset(R.dimen.walkthrough_tap_here_size));
        constraintSet.connect(tapHereBackgroundImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(tapHereBackgroundImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(tapHereBackgroundImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(tapHereBackgroundImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // With zero measured width or height, the division gives infinity or NaN instead of a
        // bias.
        constraintSet.setHorizontalBias(tapHereBackgroundImageView.getId(), xBias / overlay.getMeasuredWidth());
        constraintSet.setVerticalBias(tapHereBackgroundImageView.getId(), yBias / overlay.getMeasuredHeight());

        constraintSet.constrainHeight(bubbleConstraintLayout.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bubble's top is tied to the marker's bottom, so the bubble moves with the marker's
        // vertical bias.
        constraintSet.connect(bubbleConstraintLayout.getId(), ConstraintSet.TOP, tapHereBackgroundImageView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bubbleConstraintLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(bubbleConstraintLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The bubble starts invisible, so it is not seen before its parts are positioned.
        constraintSet.setVisibility(bubbleConstraintLayout.getId(), View.INVISIBLE);

        // The tail's start margin needs the marker's real screen position, which is known only
        // after layout. The listener removes itself so this setup runs once.
        tapHereBackgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tapHereBackgroundImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ConstraintSet bubblePartsConstraintSet = new ConstraintSet();
                configureBubbleTailLayout(bubblePartsConstraintSet, tapHereBackgroundImageView, tailImageView, tailXPos, topMargin);
                configureBubbleLayout(bubblePartsConstraintSet, bubbleLayout, topMargin);
                bubblePartsConstraintSet.applyTo(bubbleConstraintLayout);
                // Further layout work is handed to WalkthroughBubbleListener, which is registered
                // on the tail view.
                configureBubbleConstraints(tailImageView, bubbleConstraintLayout, titleTextView, subTitleTextView);
            }
        });

        // Applying the set to the root triggers the layout that fires the listener above.
        constraintSet.applyTo(rootView);
    }

    private void configureBubbleTailLayout(ConstraintSet constraintSet, ImageView tapHereBackgroundImageView, ImageView tailImageView, int tailXPos, int topMargin) {
        constraintSet.connect(tailImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.constrainWidth(tailImageView.getId(), resources.getDimensionPixelOffset(R.dimen.walkthrough_bubble_tail_width));
        constraintSet.constrainHeight(tailImageView.getId(), resources.getDimensionPixelOffset(R.dimen.walkthrough_bubble_tail_height));

        int[] loc = new int[2];
        // The marker's screen x is used below as a margin inside the bubble's own
        // ConstraintLayout.
        tapHereBackgroundImageView.getLocationOnScreen(loc);

        constraintSet.connect(tailImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                topMargin);

        // A positive tailXPos centers the tail on that x. For example, tailXPos 300 with a
        // 40-pixel tail gives a start margin of 280. Otherwise the tail is centered under the
        // marker. For example, a 96-pixel marker and a 40-pixel tail give margin 48 - 20 = 28,
        // added to the marker's x.
        if (tailXPos > 0)
            constraintSet.connect(tailImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                    tailXPos - context.getResources().getDimensionPixelOffset(R.dimen.walkthrough_bubble_tail_width) / 2);
        else {
            float tailWidth = context.getResources().getDimension(R.dimen.walkthrough_tap_here_size);
            int margin = (int) (tailWidth / 2 - context.getResources().getDimension(R.dimen.walkthrough_bubble_tail_width) / 2);
            constraintSet.connect(tailImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                    loc[0] + margin);
        }
    }

    private void configureBubbleLayout(ConstraintSet constraintSet, LinearLayout bubbleLayout, int topMargin) {
        constraintSet.constrainHeight(bubbleLayout.getId(), ConstraintSet.WRAP_CONTENT);
        // The body starts below the tail by the dialog's top margin plus the same topMargin used
        // for the tail.
        constraintSet.connect(bubbleLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                context.getResources().getDimensionPixelOffset(R.dimen.walkthrough_dialog_top_margin_with_tail) + topMargin);
        // The body is inset by margin_32 on both sides of the bubble container.
        constraintSet.connect(bubbleLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, resources.getDimensionPixelOffset(R.dimen.margin_32));
        constraintSet.connect(bubbleLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, resources.getDimensionPixelOffset(R.dimen.margin_32));
    }

    private void configureBubbleConstraints(final AppCompatImageView tailImageView, final ConstraintLayout bubbleConstraintLayout, final TextView titleTextView, final TextView bodyTextView) {
        tailImageView.getViewTreeObserver().addOnGlobalLayoutListener(new WalkthroughBubbleListener(this, bubbleConstraintLayout, tailImageView, titleTextView, bodyTextView));
    }

    /**
     * Does nothing if no walkthrough was shown or its container has already been removed.
     */
    public void hideWalkthrough() {
        if (null != overlay) {
            ConstraintLayout layout = overlay.findViewById(WALK_ROOT_CONTAINER_ID);
            if (null != layout)
                overlay.removeView(layout);
        }
    }
}
