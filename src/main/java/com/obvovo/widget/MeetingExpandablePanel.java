/*
 * Relative layout whose content container animates between four size states when its handle is
 * clicked or its autocomplete field opens or closes suggestions: collapsed (0), expanded with
 * place actions (1), search with a suggestion list (2), and handle-high edit (3). The constructor
 * reads three required child ids, onFinishInflate resolves them and attaches a PanelController to
 * the handle, and the first click inflates the search layout through showSearch, whose looked-up
 * views the later measuring methods depend on. Each transition computes target sizes, runs an
 * ExpandAnimation that rewrites the container's layout params, and sets the state only when the
 * animation ends; onMeasure reports the current state's size. Picking a place notifies the
 * MeetingPanelStateListener and updates the header on the UI thread.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.AttrIds;
import com.obvovo.R;
import com.obvovo.core.Wave;
import com.obvovo.model.LatLng2;
import com.obvovo.placeapi.GooglePlace;
import com.obvovo.services.ServiceLocator;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.InputUtils;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;

public class MeetingExpandablePanel extends RelativeLayout {


  private static final String TAG =MeetingExpandablePanel.class.getSimpleName();

  private View handleView;

  /**
   * Length of each resize animation in ms, read from the styled attributes with a default of 300.
   */
  private int animationDuration = 0;

  private MeetingPanelStateListener meetingPointListener;

  private PanelController clickHandler;

  private View contentContainer;

  private View contentView;

  private boolean isAnimating = false;

  /**
   * 0 collapsed, 1 expanded, 2 search, 3 edit; it changes only when an animation ends in
   * doAnimation.
   */
  private int state = 0;

  private final int handleResId;

  private final int contentContainerResId;

  private final int contentResId;

  private MeetingPanelCallback stateCallback;

  private int collapsedHeight;

  private int collapsedWidth;

  /**
   * The largest width onMeasure has been offered so far; the expanded, search and edit states all
   * use it as their width.
   */
  private int maxWidth;

  private int searchHeight;

  private int searchWidth;

  private int expandedHeight;

  private int expandedWidth;

  private TextView headerView;

  private Button actionButton;

  private View divider;

  private ButtonFont useMyLocationButton;

  private WaveCustomAutoCompleteEditText autoCompleteEditText;

  private View mapContainer;

  /**
   * Kept even while headerView is still null, so showSearch can apply it once the header has been
   * found.
   */
  private String pointName;

  private int editWidth;

  private int editHeight;

  private Wave wave;


  public MeetingExpandablePanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.ContactsExpandablePanel, 0, 0);
    // Index 3 holds the duration, and indices 0, 2 and 1 must hold the handle, container and
    // content ids; a missing id throws, so the layout must declare all three.
    this.animationDuration = a.getInteger(3, 300);

    int handleId = a.getResourceId(0, 0);
    if (handleId == 0) {
      throw new IllegalArgumentException(
        "The handle attribute is required and must refer to a valid child.");
    }

    int containerId = a.getResourceId(2, 0);
    if (containerId == 0) {
      throw new IllegalArgumentException(
        "The content attribute is required and must refer to a valid child.");
    }

    int contentId = a.getResourceId(1, 0);
    if (contentId == 0) {
      throw new IllegalArgumentException(
        "The content attribute is required and must refer to a valid child.");
    }

    this.handleResId = handleId;
    this.contentContainerResId = containerId;
    this.contentResId = contentId;

    // The collapsed state is square, with both sides taken from one dimension resource.
    collapsedHeight = (int) getResources().getDimension(R.dimen.wave_map_panel_collapsed_size);
    collapsedWidth = collapsedHeight;

    a.recycle();
  }


  /**
   * Resizes the content container linearly between two sizes; a delta can be negative when
   * shrinking, e.g. width 500 to 100 at time 0.5 gives 500 + (-400 * 0.5) = 300.
   */
  private class ExpandAnimation extends Animation {

    private final int startHeight;
    private final int heightDelta;
    private final int startWidth;
    private final int widthDelta;

    public ExpandAnimation(int startWidth, int endWidth, int startHeight,
                           int endHeight) {
      Logger.debug(TAG, "New ExpandAnimation ("+startWidth+", "+startHeight+") -> ("+endWidth+", "+endHeight+")");

      this.startWidth = startWidth;
      this.widthDelta = endWidth - startWidth;

      this.startHeight = startHeight;
      this.heightDelta = endHeight - startHeight;
    }

    /**
     * Called on each frame; reapplying the layout params triggers a layout pass, in which
     * onMeasure copies the container's size while isAnimating is set.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
      lp.width = (int) (this.startWidth + this.widthDelta * interpolatedTime);
      lp.height = (int) (this.startHeight + this.heightDelta * interpolatedTime);
      contentContainer.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }

  /**
   * Receives both handle clicks and autocomplete callbacks, so every state change goes through
   * these methods.
   */
  private class PanelController implements OnClickListener, WaveCustomAutoCompleteEditText.SuggestionListener {
    private boolean firstClick = true;

    @Override
    public void onClick(View v) {

      // The search layout is inflated only on the first click; the later methods use the views it
      // looked up.
      if (firstClick) {
        showSearch();
        firstClick = false;
      }

      // When the wave has a meeting point, a click in any state but edit goes toward edit;
      // otherwise state 0 expands and states 1 to 3 collapse.
      if (getWave()!=null && getWave().getMeetingPoint() != null && state != 3) {
        animateToEdit();
      } else {
        switch (state) {
          case 0:
            animateToEmpty();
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
          default:
            throw new AssertionError("Invalid state:" + state);
        }
      }
    }

    /**
     * The start size comes from the current state; in state 0 no animation is built, but the
     * onCollapsed callback still fires, so stateCallback must be set beforehand.
     */
    public void animateCollapse() {
      Logger.info(TAG, "Animation collapse...");
      Animation animation = null;
      if (state == 1) {
        animation = new ExpandAnimation(expandedWidth, collapsedWidth, expandedHeight,
          collapsedHeight);
      }
      if (state == 3) {
        animation = new ExpandAnimation(editWidth, collapsedWidth, editHeight,
          collapsedHeight);
      }
      if (state == 2) {
        animation = new ExpandAnimation(searchWidth, collapsedWidth, searchHeight,
          collapsedHeight);
      }

      doAnimation(animation, 0);

      stateCallback.onCollapsed(handleView, contentView, true);
    }

    /**
     * Only from state 0 does this animate to the edit size; from any other state it runs the
     * collapse instead, doAnimation then receives null, and the state ends at 0, not 3.
     */
    public void animateToEdit() {
      measureEditState();
      Animation animation = null;


      if (state == 0) {
        animation = new ExpandAnimation(collapsedWidth, editWidth, collapsedHeight,
          editHeight);
      } else {
        // close any open state
        animateCollapse();
      }

      doAnimation(animation, 3);
    }

    public void animateToSearch() {
      measureSearchState();
      Animation animation = null;
      // Returning before any animation keeps the suggestion list from being reopened;
      // measureSearchState has already run by this point.
      if (state == 2) {
        // already at search state
        return;
      }

      if (state == 1) {
        animation = new ExpandAnimation(expandedWidth, searchWidth,
          expandedHeight, searchHeight);
      }


      if (state == 0) {
        animation = new ExpandAnimation(collapsedWidth, searchWidth, collapsedHeight,
          searchHeight);
      }

      doAnimation(animation, 2);

      stateCallback.onSearchExpanded(handleView, contentView, true);
    }

    /**
     * showSelectedState runs first so that expandedHeight is current before the animation captures
     * it. The field is reset when coming from collapsed or edit but not from search, which keeps
     * the typed query; from state 1 nothing animates.
     */
    public void animateToEmpty() {
      Logger.info(TAG, "Animation empty ");
      showSelectedState();

      Animation animation = null;
      if (state == 0) {
        autoCompleteEditText.reset();
        animation = new ExpandAnimation(collapsedWidth, expandedWidth, collapsedHeight,
          expandedHeight);
      }
      if (state == 2) {
        animation = new ExpandAnimation(searchWidth, expandedWidth, searchHeight,
          expandedHeight);
      }
      if (state == 3) {
        autoCompleteEditText.reset();
        animation = new ExpandAnimation(editWidth, expandedWidth, editHeight,
          expandedHeight);
      }

      doAnimation(animation, 1);

      stateCallback.onCollapsed(handleView, contentView, true);
    }

    /**
     * A null animation is a no-op that leaves the state unchanged. The state switches only in
     * onAnimationEnd, and entering search opens the suggestion list only after the container has
     * reached its full size.
     */
    private void doAnimation(Animation animation, final int nextState) {
      Logger.debug(TAG, "doAnimation: nextState is " + nextState);
      if (animation != null) {
        animation.setDuration(animationDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            Logger.debug(TAG, "Animation started...");
            isAnimating = true;
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            isAnimating = false;
            state = nextState;
            switch (state) {
              case 2:
                autoCompleteEditText.showList();
                break;
              default:
                break;
            }
          }
        });
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.startAnimation(animation);
      }
    }

    /**
     * Closing the suggestions returns to edit when a meeting point exists, otherwise to the
     * expanded state.
     */
    @Override
    public void onSuggestionsToggled(boolean open) {
      if (open) {
        animateToSearch();
      } else if (wave!=null && wave.getMeetingPoint()!=null){
        animateToEdit();
      }else {
        animateToEmpty();
      }

    }

    @Override
    public void onPlaceSelected(GooglePlace place) {
      // With no network available, the pick is dropped and the panel stays open; with a network,
      // the fetch starts and the panel collapses without waiting for it.
      InputUtils.hideKeyboard(autoCompleteEditText, getContext());
      if (NetworkUtils.isNetworkAvailable(getContext())) {
        selectPlaceAsync(place, true);
        animateCollapse();
      }
    }
  }

  public interface MeetingPanelCallback {
    public void onCollapsed(View handle, View content, boolean animate);

    public void onSearchExpanded(View handle, View content, boolean animate);

    public void onSelectedExpanded(View handle, View content, boolean animate);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width;
    int height;

    // Measuring the children first gives the header, divider and buttons the measured heights that
    // the measure*State methods add up.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    this.maxWidth = Math.max(widthSize, maxWidth);

    String description = "";

    if (widthMode == MeasureSpec.AT_MOST) {
      description += "Width (Mode=AT_MOST ";
    } else if (widthMode == MeasureSpec.EXACTLY) {
      description += "Width (Mode=EXACTLY ";
    } else if (widthMode == MeasureSpec.UNSPECIFIED) {
      description += "Width (Mode=UNSPECIFIED ";
    }

    description += " Size=" + widthSize+ ") ";

    if (heightMode == MeasureSpec.AT_MOST) {
      description += "Height (Mode=AT_MOST ";
    } else if (heightMode == MeasureSpec.EXACTLY) {
      description += "Height (Mode=EXACTLY ";
    } else if (heightMode == MeasureSpec.UNSPECIFIED) {
      description += "Height (Mode=UNSPECIFIED ";
    }

    description += " Size=" + heightSize + ") ";

    // During an animation, the layout reports the container's current size, which
    // applyTransformation updates each frame.
    if (isAnimating) {
      // the layout is being resized by the running animation
      width = contentContainer.getMeasuredWidth();
      height = contentContainer.getMeasuredHeight();
    } else {

      if (state == 0) {
        width = collapsedWidth;
        height = collapsedHeight;
      } else if (state == 1) {
        width = expandedWidth;
        height = expandedHeight;
      } else if (state == 2) {
        width = searchWidth;
        height = searchHeight;
      } else if (state == 3) {
        width = editWidth;
        height = editHeight;
      } else {
        // Any state outside 0 to 3 measures as 0 x 0.
        width = 0;
        height = 0;
      }

    }

    setMeasuredDimension(width, height);
  }

  public void refreshButton(){
    boolean meetingSet = getWave() != null && getWave().getMeetingPoint()!=null;
    Logger.debug(TAG, "Refreshing button. Active? "+meetingSet);
    setButtonImage(meetingSet);
  }

  protected Wave getWave() {
    return wave;
  }

  public void setStateCallback(MeetingPanelCallback stateCallback) {
    this.stateCallback = stateCallback;
  }

  public void setMettingPointListener(MeetingPanelStateListener meetingPointListener) {
    this.meetingPointListener = meetingPointListener;
  }

  /**
   * The wave must not be null: refreshButton tolerates null, but the meeting point lookup below
   * does not.
   */
  public void setWave(Wave wave) {
    this.wave = wave;

    refreshButton();

    if (wave.getMeetingPoint() == null) {
      setHeaderText(getContext().getString(R.string.please_set_meeting_point));
    } else {
      setHeaderText(wave.getMeetingPointName());
    }
  }

  /**
   * The continuation runs only when the fetch succeeds; a failure stays in the returned task,
   * which onPlaceSelected ignores. The listener is called on whatever thread completes the fetch,
   * so only the header update is posted to the UI thread.
   */
  private Task<Void> selectPlaceAsync(GooglePlace googlePlace, final boolean notifyListener) {
    return ServiceLocator.getInstance().getPlaceService().fetchPlace(googlePlace).onSuccess(new Continuation<GooglePlace, Void>() {
      @Override
      public Void then(final Task<GooglePlace> task) throws Exception {
        final GooglePlace selectedPlace = task.getResult();

        if (notifyListener) {
          LatLng2 latLng = selectedPlace.getGeoPoint();
          meetingPointListener.onPointSelected(latLng.getLatitude(), latLng.getLongitude(), selectedPlace.getName());
        }
        MeetingExpandablePanel.this.post(new Runnable() {
          @Override
          public void run() {
            setHeaderText(selectedPlace.getName());
          }
        });

        return null;
      }
    });
  }

  /**
   * Uses the place as given, with no fetch, and notifies the listener on the calling thread.
   */
  private void applyPlace(final GooglePlace googlePlace, boolean notifyListener) {
    if (notifyListener) {
      LatLng2 latLng = googlePlace.getGeoPoint();
      meetingPointListener.onPointSelected(latLng.getLatitude(), latLng.getLongitude(), googlePlace.getName());
    }
    MeetingExpandablePanel.this.post(new Runnable() {
      @Override
      public void run() {
        setHeaderText(googlePlace.getName());
      }
    });
  }

  /**
   * The header fades in from fully transparent to opaque over 1000 ms every time the text changes.
   */
  private void setHeaderText(String meetingPoint) {
    this.pointName = meetingPoint;
    AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
    a.setDuration(1000);

    if (this.headerView != null) {
      this.headerView.setText(meetingPoint);
      this.headerView.startAnimation(a);
    }
  }

  /**
   * The handle must be an ImageButton, and it is set only in onFinishInflate, so calls made before
   * inflation finishes throw.
   */
  public void setButtonImage(boolean activeImage) {
ImageButton imageButton = (ImageButton) handleView;
    if (activeImage){
      imageButton.setImageResource(R.drawable.ic_meeting_point);
    }else{
      imageButton.setImageResource(R.drawable.ic_meeting_point_off);
    }
  }

  public View getButton() {
    return handleView;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.handleView = findViewById(this.handleResId);
    if (this.handleView == null) {
      throw new IllegalArgumentException(
        "The handle attribute is must refer to an existing child.");
    }

    this.contentContainer = findViewById(this.contentContainerResId);
    if (this.contentContainer == null) {
      throw new IllegalArgumentException(
        "The content container attribute must refer to an existing child.");
    }

    this.contentView = findViewById(this.contentResId);
    if (this.contentView == null) {
      throw new IllegalArgumentException(
        "The content attribute must refer to an existing child.");
    }

    // The search area stays hidden until the first handle click inflates content into it.
    this.contentView.findViewById(R.id.map_meeting_point_content_container).setVisibility(View.GONE);

    this.clickHandler = new PanelController();
    this.handleView.setOnClickListener(clickHandler);
  }

  private void showSearch() {
    if (mapContainer == null) {
      this.mapContainer = contentView.findViewById(R.id.map_meeting_point_content_container);
    }

    LayoutInflater inflater = LayoutInflater.from(getContext());
    // findViewById matches the view itself first, so this resolves to mapContainer, whose children
    // are replaced on each call.
    LinearLayout container = (LinearLayout) this.mapContainer.findViewById(R.id.map_meeting_point_content_container);
    container.removeAllViews();
    final View searchLayout = inflater.inflate(R.layout.wave_map_meeting_point, container);
    // Measuring unconstrained right away gives the new views heights before the first layout pass.
    searchLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

    final View content = this.contentView.findViewById(R.id.map_meeting_point_content_container);
    content.setVisibility(View.VISIBLE);

    if (headerView == null) {
      headerView = (TextView) findViewById(R.id.text_header);
    }
    if (headerView != null && pointName != null) {
      headerView.setText(pointName);
    }

    if (divider == null ) {
      divider = findViewById(R.id.divider_1);
      divider.setVisibility(VISIBLE);
    }

    if (useMyLocationButton == null) {
      useMyLocationButton = (ButtonFont) findViewById(R.id.meeting_point_use_my_location);
      useMyLocationButton.setVisibility(View.VISIBLE);
    }

    // Looked up on every call, unlike the cached views above, and the controller is attached as
    // its listener each time.
    autoCompleteEditText = (WaveCustomAutoCompleteEditText) findViewById(R.id.custom_autocomplete_edit_text);
    autoCompleteEditText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.EXACTLY);
    autoCompleteEditText.setListener(clickHandler);


    if (actionButton == null) {
      actionButton = (Button) findViewById(R.id.action_button_meeting_point);
    }

  }

  /**
   * This depends on showSearch having run, since divider, location button, action button and
   * header are all dereferenced. The height adds the location button's bottom margin, header,
   * divider, edit text, widget padding and button height; for example 16 + 48 + 1 + 56 + 8 + 48 =
   * 177 px.
   */
  private void showSelectedState() {
    divider.setVisibility(VISIBLE);
    useMyLocationButton.setVisibility(VISIBLE);
    useMyLocationButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        meetingPointListener.onUseMyLocation();
      }
    });
    // Delete is offered only when a meeting point exists; otherwise the action button is removed
    // from the layout.
    if (getWave() != null && getWave().getMeetingPoint() != null){
      actionButton.setVisibility(VISIBLE);
      actionButton.setText(getResources().getString(R.string.delete));
      actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expire_small), null);
      actionButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          meetingPointListener.onDelete();
        }
      });
    } else {
      actionButton.setVisibility(View.GONE);
    }

    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) useMyLocationButton.getLayoutParams();
    int btSize = lp.bottomMargin;
    // measure the size of the header and button
    // and change the expandedHeight
    expandedWidth = maxWidth;
    expandedHeight = btSize + headerView.getMeasuredHeight() + divider.getMeasuredHeight() + autoCompleteEditText.getEditTextHeight() + autoCompleteEditText.getWidgetPading() + useMyLocationButton.getMeasuredHeight();

  }

  private void measureSearchState() {

    divider.setVisibility(VISIBLE);
    useMyLocationButton.setVisibility(View.GONE);
    searchWidth = maxWidth;
    // measure the size of the header and suggestion list
    // and change the searchHeight
    searchHeight = headerView.getMeasuredHeight() + divider.getMeasuredHeight()
      + autoCompleteEditText.getEditTextHeight() + AppUtils.measureListHeight(autoCompleteEditText.getListSuggestions()) + autoCompleteEditText.getPaddingBottom() + autoCompleteEditText.getPaddingTop();

  }

  /**
   * Hides the divider and location button and turns the action button into Edit, which leads back
   * to the expanded state; the edit state is exactly as tall as the handle.
   */
  private void measureEditState() {
    divider.setVisibility(View.GONE);
    useMyLocationButton.setVisibility(View.GONE);

    if (getWave()!=null && getWave().getMeetingPoint()!=null){
      actionButton.setVisibility(VISIBLE);
      actionButton.setText(getResources().getString(R.string.edit));
      actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_edit), null);
      actionButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          clickHandler.animateToEmpty();
        }
      });
    }

    // use the handle's height as the editHeight
    editWidth = maxWidth;
    editHeight = handleView.getMeasuredHeight();

  }

  public void collapseIfNeeded(boolean delayed) {
    // Passing delayed as true collapses even while an animation runs; in state 0 nothing happens.
    if(delayed || !isAnimating){
      if (state != 0) {
        clickHandler.animateCollapse();
      }
    }
  }

  public static interface MeetingPanelStateListener {
    public void onPointSelected(double lat, double lng, String name);
    public void onUseMyLocation();
    public void onDelete();
  }

  /**
   * Always notifies the meeting point listener, then sets the header from the place name.
   */
  public void setPlace(GooglePlace place){
    applyPlace(place, true);
  }
}
