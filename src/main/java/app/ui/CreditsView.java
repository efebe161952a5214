/*
 * Shows a credits list built at runtime. onViewCreated walks the AboutPresenter's teamMembers
 * array and then its founders array, handing each name and role to addCreditRow, which appends two
 * styled TextViews to the llNames container. No listeners are set, so the screen is display only.
 * createPresenter must produce an AboutPresenter because onViewCreated casts to it.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.R;

import java.util.Objects;

import app.di.AppComponent;
import app.navigator.WaveListNavigator;
import app.presenter.AboutPresenter;
import app.presenter.BasePresenter;

public class CreditsView extends BaseViewFragment {
  public LinearLayout container;

  @Override public String getTitle() {
    return getString(R.string.profile_option_credits);
  }

  @Override public BasePresenter createPresenter() {
    AppComponent component = AppComponent.getInstance2();
    // The host activity must implement WaveListNavigator. The component null check fails fast even
    // though AboutPresenter does not receive the component.
    WaveListNavigator activity = (WaveListNavigator) getActivity();
    Objects.requireNonNull(component);
    return new AboutPresenter(this, activity);
  }

  @Override public int getLayoutId() {
    return R.layout.view_credits;
  }

  @Override public void initViews(View view) {
    container = (LinearLayout) view.findViewById(R.id.llNames);
  }

  @Override public void setListeners() { }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    AboutPresenter presenter = (AboutPresenter) this.presenter;
    // Each entry is a two-element row: index 0 is the name and index 1 the role, and a shorter row
    // throws ArrayIndexOutOfBoundsException. Team members are added first, so they appear above
    // the founders.
    for (int i = 0; i < presenter.teamMembers.length; i++) {
      presenter.view.addCreditRow(presenter.teamMembers[i][0], presenter.teamMembers[i][1]);
    }
    for (int i = 0; i < presenter.founders.length; i++) {
      presenter.view.addCreditRow(presenter.founders[i][0], presenter.founders[i][1]);
    }
  }

  /**
   * Appends one credit to container as a pair of horizontally centered TextViews, name then role,
   * so initViews must have run first. The name gets margin_12 as its top margin and the role gets
   * margin_12 as its bottom margin, so consecutive credits are separated by two margin_12 gaps.
   */
  public void addCreditRow(String name, String role) {
    LinearLayout.LayoutParams containerParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    containerParams.topMargin = this.getResources().getDimensionPixelOffset(R.dimen.margin_12);
    TextView nameText = new TextView(getContext());
    // getDimensionPixelSize already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
    // avoid a second scaling.
    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_xl));
    nameText.setTextColor(getResources().getColor(R.color.primary_blue_dark));
    // Keeps the current typeface family and only adds bold.
    nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
    nameText.setLayoutParams(containerParams);
    nameText.setGravity(Gravity.CENTER_HORIZONTAL);
    nameText.setText(name);
    LinearLayout.LayoutParams roleParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    roleParams.bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.margin_12);
    roleParams.gravity = Gravity.CENTER_HORIZONTAL;
    TextView roleText = new TextView(getContext());
    roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_m));
    roleText.setTextColor(getResources().getColor(R.color.primary_grey_dark));
    roleText.setLayoutParams(roleParams);
    roleText.setGravity(Gravity.CENTER_HORIZONTAL);
    roleText.setText(role);
    container.addView(nameText);
    container.addView(roleText);
  }

  @Override public String getScreenName() {
    return "CreditsView";
  }
}
