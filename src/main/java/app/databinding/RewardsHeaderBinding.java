// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/item_belvalio_rewards_header.xml (the Maven build has no such generator).
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Binds the rewards header layout, whose only bound view is its root FrameLayout, exposed both
 * through getRoot and as flRewardsHeader.
 */
public final class RewardsHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flRewardsHeader;

  public RewardsHeaderBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flRewardsHeader) {
    this.rootView = rootView;
    this.flRewardsHeader = flRewardsHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout parameters; the view is added
    // by hand when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_belvalio_rewards_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsHeaderBinding bind(@NonNull View rootView) {
    // There are no child views to look up, so the only check is on the root; a root that is not a
    // FrameLayout fails the casts below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new RewardsHeaderBinding((FrameLayout) rootView, (FrameLayout) rootView);
  }
}
