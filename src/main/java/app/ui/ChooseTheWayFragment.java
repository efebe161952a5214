/*
 * Shows a swipeable series of nine pages, each built from a title, a description and an image
 * address taken from string resources, with an indicator bound to the pager. createPresenter wraps
 * this fragment in a WaveDetailsPresenter, initViews looks up the pager and indicator, and
 * onViewCreated attaches the adapter and binds the indicator through the presenter's view field.
 * Each page is a ChooseTheWayItemView that gets its data as fragment arguments.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvovo.R;
import com.obvovo.components.ChooseTheWayIndicator;

import java.util.ArrayList;
import java.util.Objects;

import app.di.AppComponent;
import app.navigator.ChatInfoNavigator;
import app.presenter.BasePresenter;
import app.presenter.WaveDetailsPresenter;

public class ChooseTheWayFragment extends BaseViewFragment {

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance();
        // The cast throws ClassCastException unless the host activity implements
        // ChatInfoNavigator.
        ChatInfoNavigator navigator = (ChatInfoNavigator) getActivity();
        // Fails fast with a NullPointerException if no component instance exists yet.
        Objects.requireNonNull(component);
        return new WaveDetailsPresenter(this, navigator);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_choose_the_way;
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile_option_choose);
    }

    public ViewPager viewPager;
    public ChooseTheWayIndicator indicator;

    @Override
    public void setListeners() {

    }

    @Override
    public void initViews(View view) {
        // Both views come from the view_choose_the_way layout; onViewCreated dereferences them, so
        // they must be set before it runs.
        viewPager = view.findViewById(R.id.vpChoose);
        indicator = view.findViewById(R.id.vpiChoose);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast relies on createPresenter having returned a WaveDetailsPresenter.
        WaveDetailsPresenter presenter1 = ((WaveDetailsPresenter) presenter);
        // The adapter uses the child fragment manager, so each page is a fragment nested under the
        // view reached through the presenter.
        presenter1.view.viewPager.setAdapter(presenter1.view.new ChooseTheWayAdapter
                (presenter1.view.getChildFragmentManager()));
        presenter1.view.indicator.setPager(presenter1.view.viewPager);
    }

    @Override
    public String getViewName() {
        return "ChooseTheWayView";
    }

    /**
     * Being an inner class, the adapter calls the enclosing fragment's getString, so it can only
     * be built while that fragment is attached to a context.
     */
    public class ChooseTheWayAdapter extends FragmentPagerAdapter {

        /**
         * The three lists are parallel: index i in each describes page i, so they must keep the
         * same length and order.
         */
        public ArrayList<String> titles = new ArrayList<>();
        public ArrayList<String> descriptions = new ArrayList<>();
        public ArrayList<String> imageUrls = new ArrayList<>();

        public ChooseTheWayAdapter(FragmentManager fm) {
            super(fm);
            titles.add(getString(R.string.choose_title_1));
            titles.add(getString(R.string.choose_title_2));
            titles.add(getString(R.string.choose_title_3));
            titles.add(getString(R.string.choose_title_4));
            titles.add(getString(R.string.choose_title_5));
            titles.add(getString(R.string.choose_title_6));
            titles.add(getString(R.string.choose_title_7));
            titles.add(getString(R.string.choose_title_8));
            titles.add(getString(R.string.choose_title_9));
            descriptions.add(getString(R.string.choose_description_1));
            descriptions.add(getString(R.string.choose_description_2));
            descriptions.add(getString(R.string.choose_description_3));
            descriptions.add(getString(R.string.choose_description_4));
            descriptions.add(getString(R.string.choose_description_5));
            descriptions.add(getString(R.string.choose_description_6));
            descriptions.add(getString(R.string.choose_description_7));
            descriptions.add(getString(R.string.choose_description_8));
            descriptions.add(getString(R.string.choose_description_9));
            // Each address is the base address resource plus the page number and ".jpg"; the page
            // at index 0 gets base + "1.jpg", the page at index 8 gets base + "9.jpg".
            imageUrls.add(getString(R.string.url_choose_images) + "1.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "2.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "3.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "4.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "5.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "6.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "7.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "8.jpg");
            imageUrls.add(getString(R.string.url_choose_images) + "9.jpg");
        }

        @Override
        public int getCount() {
            // With the nine entries added above, the count is 9; only titles is checked, so a
            // shorter descriptions or imageUrls list would make getItem throw.
            return titles.size();
        }

        @Override
        public Fragment getItem(int i) {
            String title = titles.get(i);
            String description = descriptions.get(i);
            String urlImage = imageUrls.get(i);
            Fragment fragment = new ChooseTheWayItemView();
            Bundle data = new Bundle();
            data.putString("choose_title", title);
            data.putString("choose_description", description);
            // The image address travels under the "browser_url" key, alongside the title and
            // description keys.
            data.putString("browser_url", urlImage);
            fragment.setArguments(data);
            return fragment;
        }
    }
}
