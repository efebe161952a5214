/*
 * Shows the ads screen with two tappable video thumbnails. Each tap calls a navigation method on
 * the model of the ContactPresenter that createPresenter builds from this fragment and the host
 * activity.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvovo.R;

import java.util.Objects;

import app.di.AppComponent;
import app.navigator.PermissionNavigator;
import app.presenter.BasePresenter;
import app.presenter.ContactPresenter;

public class AdsView extends BaseViewFragment {
  public ImageView videoOneView;
  public ImageView videoTwoView;

  @Override public String getTitle() {
    return getString(R.string.profile_option_ads);
  }

  @Override public BasePresenter createPresenter() {
    AppComponent component = AppComponent.getInstance2();
    // Throws ClassCastException unless the host activity implements PermissionNavigator.
    // requireNonNull fails fast on a null component, although the component is not passed on.
    PermissionNavigator activity = (PermissionNavigator) getActivity();
    Objects.requireNonNull(component);
    return new ContactPresenter(this, activity);
  }

  @Override public int getLayoutId() {
    return R.layout.view_ads;
  }

  @Override public void initViews(View view) {
    videoOneView = (ImageView) view.findViewById(R.id.ivVideo1);
    videoTwoView = (ImageView) view.findViewById(R.id.ivVideo2);
  }

  @Override public void setListeners() {
    // The first thumbnail opens the permission settings and the second the permission rationale,
    // both through the presenter's model cast to ContactPresenter.
    videoOneView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((ContactPresenter) presenter).model.showPermissionSettings();
      }
    });

    videoTwoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((ContactPresenter) presenter).model.showPermissionRationale();
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override public String getScreenName() {
    return "AdsView";
  }
}
