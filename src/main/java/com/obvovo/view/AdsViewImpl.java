/*
 * Fragment with two image tiles whose clicks go to AdsPresenter as first-video and second-video
 * events. The presenter is built with the host activity as its AdsNavigator.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.AdsNavigator;
import com.obvovo.presenter.AdsPresenter;

public class AdsViewImpl extends BaseViewImpl<AdsPresenter> implements MvpView {

    private ImageView firstVideoView;
    private ImageView secondVideoView;

    public static AdsViewImpl newInstance() {
        return new AdsViewImpl();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile_option_ads);
    }

    @Override
    protected void bindViews(View v) {
        // Called before setupListeners, so both image views are found before their listeners are
        // attached.
        firstVideoView = v.findViewById(R.id.ivVideo1);
        secondVideoView = v.findViewById(R.id.ivVideo2);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle bundle) {
        super.onViewCreated(v, bundle);
    }

    @Override
    protected void setupListeners() {
        firstVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onFirstVideoClicked();
            }
        });

        secondVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSecondVideoClicked();
            }
        });
    }

    @Override
    protected AdsPresenter createPresenter() {
        // Throws ClassCastException when the host activity does not implement AdsNavigator.
        return AppComponent.getInstance().createAdsPresenter(this, (AdsNavigator) getActivity());
    }

    @Override
    public String getViewName() {
        return "AdsView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ads;
    }

}
