/*
 * Screen that pages through nine choose-the-way options, each shown by a ChooseTheWayItemViewImpl.
 * onViewCreated asks the presenter to load options. setupPager builds the pager adapter on the
 * child fragment manager and links the indicator to the pager. The adapter fills three parallel
 * lists of titles, descriptions and image URLs from string resources when it is constructed. Each
 * page fragment is created from the entries at its position.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.ChooseTheWayIndicator;
import com.obvovo.navigator.ChooseTheWayNavigator;
import com.obvovo.presenter.ChooseTheWayPresenter;

import java.util.ArrayList;

public class ChooseTheWayViewImpl extends BaseViewImpl<ChooseTheWayPresenter> implements ScreenView {
    private ViewPager pager;

    private ChooseTheWayIndicator indicator;

    private ChooseTheWayPagerAdapter adapter;

    public static ChooseTheWayViewImpl newInstance() {
        return new ChooseTheWayViewImpl();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile_option_choose);
    }

    @Override
    protected void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.vpChoose);
        indicator = (ChooseTheWayIndicator) view.findViewById(R.id.vpiChoose);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.loadOptions();
    }

    @Override
    protected ChooseTheWayPresenter createPresenter() {
        return AppComponent.getComponent().chooseTheWayPresenter(this, (ChooseTheWayNavigator) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_choose_the_way;
    }

    /**
     * Needs pager and indicator to be set by bindViews, and the fragment to be attached, because
     * the adapter constructor reads string resources.
     */
    public void setupPager() {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        adapter = new ChooseTheWayPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setPager(pager);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public String getViewName() {
        return "ChooseTheWayView";
    }


    private class ChooseTheWayPagerAdapter extends FragmentPagerAdapter {

        /**
         * Three parallel lists of nine entries each; index i of every list describes page i.
         */
        private ArrayList<String> titles;
        private ArrayList<String> descriptions;
        private ArrayList<String> imageUrls;

        public ChooseTheWayPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = buildTitles();
            descriptions = buildDescriptions();
            imageUrls = buildImageUrls();
        }

        private ArrayList<String> buildDescriptions() {
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add(getString(R.string.choose_description_1));
            descriptions.add(getString(R.string.choose_description_2));
            descriptions.add(getString(R.string.choose_description_3));
            descriptions.add(getString(R.string.choose_description_4));
            descriptions.add(getString(R.string.choose_description_5));
            descriptions.add(getString(R.string.choose_description_6));
            descriptions.add(getString(R.string.choose_description_7));
            descriptions.add(getString(R.string.choose_description_8));
            descriptions.add(getString(R.string.choose_description_9));
            return descriptions;
        }

        private ArrayList<String> buildImageUrls() {
            ArrayList<String> urlImages = new ArrayList<>();
            // String concatenation runs left to right, so for page 1 the resource text is followed
            // by "1.jpg". File numbers 1 to 9 match list indices 0 to 8.
            urlImages.add(getString(R.string.url_choose_images) + 1 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 2 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 3 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 4 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 5 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 6 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 7 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 8 + ".jpg");
            urlImages.add(getString(R.string.url_choose_images) + 9 + ".jpg");
            return urlImages;
        }

        private ArrayList<String> buildTitles() {
            ArrayList<String> titles = new ArrayList<>();
            titles.add(getString(R.string.choose_title_1));
            titles.add(getString(R.string.choose_title_2));
            titles.add(getString(R.string.choose_title_3));
            titles.add(getString(R.string.choose_title_4));
            titles.add(getString(R.string.choose_title_5));
            titles.add(getString(R.string.choose_title_6));
            titles.add(getString(R.string.choose_title_7));
            titles.add(getString(R.string.choose_title_8));
            titles.add(getString(R.string.choose_title_9));
            return titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh item fragment for the position. FragmentPagerAdapter asks for one
            // only when no fragment exists yet for that position.
            return ChooseTheWayItemViewImpl.newInstance(titles.get(position), descriptions.get(position), imageUrls.get(position));
        }

        @Override
        public int getCount() {
            // The count comes from titles. All three lists hold nine entries, so positions 0 to 8
            // are valid in each.
            return titles.size();
        }
    }
}
