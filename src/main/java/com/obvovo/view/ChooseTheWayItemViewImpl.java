/*
 * One page of the choose-the-way pager, showing a title, a description and an image loaded from a
 * URL. newInstance stores the three strings as arguments, and onViewCreated passes them to
 * presenter.loadContent. setContent writes them into the two text views and the image view.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.InternetImageView;
import com.obvovo.navigator.ChooseTheWayNavigator;
import com.obvovo.presenter.ChooseTheWayItemPresenter;

public class ChooseTheWayItemViewImpl extends BaseViewImpl<ChooseTheWayItemPresenter> {
    private InternetImageView image;
    private TextView titleView2;
    private TextView descriptionView;

    public static ChooseTheWayItemViewImpl newInstance(String title, String description, String url) {
        ChooseTheWayItemViewImpl chooseTheWayItemViewImpl = new ChooseTheWayItemViewImpl();
        Bundle bundle = new Bundle();
        bundle.putString("choose_title", title);
        bundle.putString("choose_description", description);
        // The image URL is stored under the "browser_url" key, the same key BrowserViewImpl uses
        // for its page URL.
        bundle.putString("browser_url", url);
        chooseTheWayItemViewImpl.setArguments(bundle);
        return chooseTheWayItemViewImpl;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected String getTitle() {
        // Returns an empty title; these pages are hosted inside ChooseTheWayViewImpl's pager.
        return "";
    }

    @Override
    protected void bindViews(View view) {
        image = (InternetImageView) view.findViewById(R.id.ivChooseImage);
        titleView2 = (TextView) view.findViewById(R.id.tvChooseTitle);
        descriptionView = (TextView) view.findViewById(R.id.tvChooseDescription);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three values are read in the same order newInstance stored them: title, description,
        // image URL.
        presenter.loadContent(getArguments().getString("choose_title"), getArguments().getString("choose_description"), getArguments().getString("browser_url"));
    }

    @Override
    protected ChooseTheWayItemPresenter createPresenter() {
        return AppComponent.getComponent().chooseTheWayItemPresenter(this, (ChooseTheWayNavigator) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_choose_the_way_item;
    }

    public void setContent(String title, String description, String url) {
        titleView2.setText(title);
        descriptionView.setText(description);
        // loadImage receives the URL exactly as given; there is no null or empty check here.
        image.loadImage(url);
    }

    @Override
    public String getViewName() {
        return "ChooseTheWayItemView";
    }
}
