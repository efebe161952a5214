/*
 * Shows a scrolling list of credits, one name and one description per entry. The presenter's
 * loadCredits is called once the view exists, and the presenter is expected to call addCreditRow
 * for each entry. Rows are built in code and appended to a LinearLayout in call order.
 */
package com.obvovo.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.CreditsNavigator;
import com.obvovo.presenter.CreditsPresenter;

public class CreditsViewImpl extends BaseViewImpl<CreditsPresenter> implements MvpView {

    private LinearLayout container;

    public static CreditsViewImpl newInstance() {
        return new CreditsViewImpl();
    }

    @Override
    public String getViewName() {
        return "CreditsView";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile_option_credits);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_credits;
    }

    @Override
    protected void bindViews(View view) {
        // Container into which addCreditRow appends its text views; the layout has no other rows.
        container = view.findViewById(R.id.llNames);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.loadCredits();
    }

    @Override
    protected void setupListeners() {

    }

    /**
     * Each call appends two centred TextViews: the name in large bold dark blue and the
     * description in smaller dark grey. The name gets a top margin and the description a bottom
     * margin, both margin_12, so two consecutive entries are separated by twice that gap.
     */
    public void addCreditRow(String name, String work) {
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_12);
        TextView tvTitle = new TextView(getContext());
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops Android from scaling the
        // size a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_xl));
        tvTitle.setTextColor(getResources().getColor(R.color.primary_blue_dark));
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        tvTitle.setLayoutParams(titleLayoutParams);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setText(name);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.margin_12);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        TextView tvWork = new TextView(getContext());
        tvWork.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_m));
        tvWork.setTextColor(getResources().getColor(R.color.primary_grey_dark));
        tvWork.setLayoutParams(layoutParams);
        tvWork.setGravity(Gravity.CENTER_HORIZONTAL);
        tvWork.setText(work);

        // Name goes first so it sits above its description; rows appear in the order the presenter
        // supplies them.
        container.addView(tvTitle);
        container.addView(tvWork);
    }

    @Override
    protected CreditsPresenter createPresenter() {
        return AppComponent.getInstance().createCreditsPresenter(this, (CreditsNavigator) getActivity());
    }
}
