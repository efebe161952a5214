// Written by hand in the shape of the class the Android view-binding generator makes for
// res/layout/fragment_location.xml (the Maven build has no such generator).
package com.obvovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obvovo.R;

/**
 * Binds the root ConstraintLayout of fragment_location with its two required views, a button and
 * an intro text.
 */
public final class FragmentLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCheck;

  @NonNull
  public final TextView tvIntro;

  private FragmentLocationBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCheck, @NonNull TextView tvIntro) {
    this.rootView = rootView;
    this.btnCheck = btnCheck;
    this.tvIntro = tvIntro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards; parent must be non-null when attachToParent
    // is true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationBinding bind(@NonNull View rootView) {
    int id;
    // The first of the two lookups that comes back null breaks out here, leaving id set to that
    // view's id; the code after the block runs only then.
    missingId: {
      id = R.id.btnCheck;
      Button btnCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnCheck == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout unchecked, so a root of another type throws a
      // ClassCastException.
      return new FragmentLocationBinding((ConstraintLayout) rootView, btnCheck, tvIntro);
    }
    // The resource name of the missing id goes into the NullPointerException, so the failure names
    // the view that the layout lacks.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
