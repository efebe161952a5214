// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/fragment_register_count.xml (the Maven build has no such generator).
package com.obvovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Binds the root ConstraintLayout of fragment_register_count with its continue button and count
 * spinner, both required by bind.
 */
public final class FragmentRegisterCountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Spinner sCount;

  private FragmentRegisterCountBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnContinue, @NonNull Spinner sCount) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.sCount = sCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards, so attachToParent set to true with a null
    // parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_register_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterCountBinding bind(@NonNull View rootView) {
    int id;
    // Breaks out at the first missing view with id still naming it, so a missing sCount is
    // reported even when btnContinue was found.
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.sCount;
      Spinner sCount = ViewBindings.findChildViewById(rootView, id);
      if (sCount == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check; a root of another type throws a
      // ClassCastException.
      return new FragmentRegisterCountBinding((ConstraintLayout) rootView, btnContinue, sCount);
    }
    // Resolves the id to its resource name for the message thrown below.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
