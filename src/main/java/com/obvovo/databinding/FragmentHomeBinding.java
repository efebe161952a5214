// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/fragment_home.xml (the Maven build has no such generator).
package com.obvovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Holds the root ScrollView of fragment_home and six child views that bind requires to be present.
 * The constructor is private, so bind is the only path to an instance.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final ScrollView svRoot;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ImageView ivHomeLock;

  @NonNull
  public final TextView tvDayCounter;

  @NonNull
  public final TextView tvHourCounter;

  @NonNull
  public final TextView tvOutCounter;

  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull ScrollView svRoot, @NonNull Button btnShare, @NonNull ConstraintLayout clRoot, @NonNull ImageView ivHomeLock, @NonNull TextView tvDayCounter, @NonNull TextView tvHourCounter, @NonNull TextView tvOutCounter) {
    this.rootView = rootView;
    this.svRoot = svRoot;
    this.btnShare = btnShare;
    this.clRoot = clRoot;
    this.ivHomeLock = ivHomeLock;
    this.tvDayCounter = tvDayCounter;
    this.tvHourCounter = tvHourCounter;
    this.tvOutCounter = tvOutCounter;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards, so parent must be non-null whenever
    // attachToParent is true, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so a failed lookup leaves the missing
    // view's id here for the error message.
    int id;
    // Each lookup breaks out of this block at the first missing view, and the block returns only
    // when all six are found, so the code after it runs only on failure.
    missingId: {
      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.clRoot;
      ConstraintLayout clRoot = ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.ivHomeLock;
      ImageView ivHomeLock = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeLock == null) {
        break missingId;
      }

      id = R.id.tvDayCounter;
      TextView tvDayCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvDayCounter == null) {
        break missingId;
      }

      id = R.id.tvHourCounter;
      TextView tvHourCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvHourCounter == null) {
        break missingId;
      }

      id = R.id.tvOutCounter;
      TextView tvOutCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvOutCounter == null) {
        break missingId;
      }

      // rootView is cast to ScrollView without a check, so binding a view of another type throws a
      // ClassCastException.
      return new FragmentHomeBinding((ScrollView) rootView, (ScrollView) rootView, btnShare, clRoot, ivHomeLock, tvDayCounter, tvHourCounter, tvOutCounter);
    }
    // Turns the id into its resource name, in package:type/entry form, so the message names the
    // missing view.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
