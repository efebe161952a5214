// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/activity_belvalio.xml (the Maven build has no such generator).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Binds the root of activity_belvalio and its content frame; clBelvalio is not looked up but is
 * the root itself.
 */
public final class ActivityGeocashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBelvalio;

  @NonNull
  public final FrameLayout flContent;

  /**
   * Parameter order differs from field order: the frame comes second and clBelvalio last, so
   * callers must pass them in that order.
   */
  public ActivityGeocashBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout flContent, @NonNull ConstraintLayout clBelvalio) {
    this.rootView = rootView;
    this.clBelvalio = clBelvalio;
    this.flContent = flContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGeocashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGeocashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; parent only supplies layout params, and addView below attaches
    // the root when asked.
    View root = inflater.inflate(R.layout.activity_belvalio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGeocashBinding bind(@NonNull View rootView) {
    int id;
    // flContent is the only lookup; if it is missing, break jumps to the throw with id set to
    // R.id.flContent.
    missingId: {
      id = R.id.flContent;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as clBelvalio; findChildViewById searches only
      // below the root, so it could not have supplied it, and both casts throw if the root is not
      // a ConstraintLayout.
      return new ActivityGeocashBinding((ConstraintLayout) rootView, flContent, (ConstraintLayout) rootView);
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
