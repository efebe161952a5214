/*
 * Shows the splash layout and notifies SplashPresenter once the view exists; there are no widgets
 * to bind and no listeners, so all behaviour lives in the presenter.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.SplashNavigator;
import com.obvovo.presenter.SplashPresenter;

public class SplashViewImpl extends BaseViewImpl<SplashPresenter> implements MvpView {
    public static SplashViewImpl newInstance() {
        return new SplashViewImpl();
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited skipDefaultSetup flag to true, the opposite of the signup screen, in
        // onCreate before the view is created.
        skipDefaultSetup = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated();
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected SplashPresenter createPresenter() {
        // The host activity must implement SplashNavigator, otherwise this cast throws.
        return AppComponent.getInstance().splashPresenter(this, (SplashNavigator) getActivity());
    }

    @Override
    public String getScreenName() {
        return "SplashView";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_splash;
    }
}
