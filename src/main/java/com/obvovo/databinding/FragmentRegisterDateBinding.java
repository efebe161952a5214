// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/fragment_register_date.xml (the Maven build has no such generator).
package com.obvovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Binds the root ConstraintLayout of fragment_register_date with its continue button and
 * birth-date calendar, both required by bind.
 */
public final class FragmentRegisterDateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final CalendarView cvBirthDate;

  private FragmentRegisterDateBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnContinue, @NonNull CalendarView cvBirthDate) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.cvBirthDate = cvBirthDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards; a true attachToParent needs a non-null
    // parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_register_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterDateBinding bind(@NonNull View rootView) {
    int id;
    // The button is looked up first, so when both views are absent the error names btnContinue;
    // the code after the block runs only when a lookup fails.
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.cvBirthDate;
      CalendarView cvBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (cvBirthDate == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout unchecked, so a root of another type throws a
      // ClassCastException here.
      return new FragmentRegisterDateBinding((ConstraintLayout) rootView, btnContinue, cvBirthDate);
    }
    // Resolves the id left by the failed lookup to its resource name, so the thrown message names
    // the missing view.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
