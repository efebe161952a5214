// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/view_belvalio.xml (the Maven build has no such generator).
package com.obvovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Binds the root of view_belvalio and five required children: a button, the back image, the
 * rewards RecyclerView and two text views.
 */
public final class ViewBelvalioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnViewInBelvalio;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvRewards;

  @NonNull
  public final TextView tvGeoBalance;

  @NonNull
  public final TextView tvGeoDiff;

  /**
   * Private: instances come only from bind, which passes a non-null view for every field.
   */
  private ViewBelvalioBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnViewInBelvalio, @NonNull ImageView ivBack, @NonNull RecyclerView rvRewards, @NonNull TextView tvGeoBalance, @NonNull TextView tvGeoDiff) {
    this.rootView = rootView;
    this.btnViewInBelvalio = btnViewInBelvalio;
    this.ivBack = ivBack;
    this.rvRewards = rvRewards;
    this.tvGeoBalance = tvGeoBalance;
    this.tvGeoDiff = tvGeoDiff;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBelvalioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBelvalioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the parent, if any, only supplies layout params, and addView
    // below attaches the root when asked.
    View root = inflater.inflate(R.layout.view_belvalio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBelvalioBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so when one breaks out of this block the
    // throw names that view; lookups run in declaration order and the first missing one wins, e.g.
    // with both text views absent the message names tvGeoBalance.
    missingId: {
      id = R.id.btnViewInBelvalio;
      // findChildViewById looks only among the descendants of rootView and returns null when none
      // has the id; its generic result is cast to the local's type, so a view of another class
      // with this id fails with ClassCastException.
      Button btnViewInBelvalio = ViewBindings.findChildViewById(rootView, id);
      if (btnViewInBelvalio == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rvRewards;
      RecyclerView rvRewards = ViewBindings.findChildViewById(rootView, id);
      if (rvRewards == null) {
        break missingId;
      }

      id = R.id.tvGeoBalance;
      TextView tvGeoBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvGeoBalance == null) {
        break missingId;
      }

      id = R.id.tvGeoDiff;
      TextView tvGeoDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvGeoDiff == null) {
        break missingId;
      }

      // All five lookups succeeded; the root is cast to ConstraintLayout, which throws if the
      // layout's root is of another type.
      return new ViewBelvalioBinding((ConstraintLayout) rootView, btnViewInBelvalio, ivBack, rvRewards, tvGeoBalance, tvGeoDiff);
    }
    // getResourceName gives package:type/name, e.g. ending in id/rvRewards when the list is
    // missing.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
