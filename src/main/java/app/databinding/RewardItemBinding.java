// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/item_belvalio_rewards.xml (the Maven build has no such generator).
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Holds the views of one reward row, looked up once by bind so callers reach them as fields. The
 * root layout also serves as clReward, so both fields point at the same view.
 */
public final class RewardItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clReward;

  @NonNull
  public final Guideline gCenter;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvGeos;

  @NonNull
  public final TextView tvHour;

  public RewardItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clReward, @NonNull Guideline gCenter, @NonNull AppCompatImageView ivIcon, @NonNull TextView tvDate, @NonNull TextView tvGeos, @NonNull TextView tvHour) {
    this.rootView = rootView;
    this.clReward = clReward;
    this.gCenter = gCenter;
    this.ivIcon = ivIcon;
    this.tvDate = tvDate;
    this.tvGeos = tvGeos;
    this.tvHour = tvHour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters, then adds
    // the row itself when asked; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_belvalio_rewards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break out of this block leaves id on the first
    // view that was not found, and the message below can name it.
    missingId: {
      id = R.id.gCenter;
      // findChildViewById searches the root's descendants for the id and returns null when none
      // matches.
      Guideline gCenter = ViewBindings.findChildViewById(rootView, id);
      if (gCenter == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvGeos;
      TextView tvGeos = ViewBindings.findChildViewById(rootView, id);
      if (tvGeos == null) {
        break missingId;
      }

      id = R.id.tvHour;
      TextView tvHour = ViewBindings.findChildViewById(rootView, id);
      if (tvHour == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout and passed twice, as root and as clReward; a root of
      // another type makes the cast throw.
      return new RewardItemBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, gCenter, ivIcon, tvDate, tvGeos, tvHour);
    }
    // getResourceName gives the id's full package:type/name form, so a row missing tvGeos fails
    // with a message naming that id rather than a bare number.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
