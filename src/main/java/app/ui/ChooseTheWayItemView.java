/*
 * Fragment that shows one option card, with a title, a description and an image URL read from its
 * arguments bundle. createPresenter pairs it with a ContactsPresenter and the hosting activity.
 * onViewCreated then reaches the three views back through presenter.view cast to this class. The
 * presenter's view must therefore be this fragment, and initViews must already have bound the
 * fields.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.components.InternetImageView;

import app.di.AppComponent;
import app.navigator.ChatInfoNavigator;
import app.presenter.BasePresenter;
import app.presenter.ContactsPresenter;

public class ChooseTheWayItemView extends BaseViewFragment {

    public InternetImageView imageView;
    public TextView titleText;
    public TextView descriptionText;

    @Override
    public String getScreenName() {
        return "ChooseTheWayItemView";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_choose_the_way_item;
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent.getInstance2();
        // The hosting activity must implement ChatInfoNavigator, or this cast throws
        // ClassCastException.
        return new ContactsPresenter(
                this,
                ((ChatInfoNavigator) getActivity())
        );
    }

    @Override
    public void initViews(View view) {
        imageView = view.findViewById(R.id.ivChooseImage);
        titleText = view.findViewById(R.id.tvChooseTitle);
        descriptionText = view.findViewById(R.id.tvChooseDescription);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This cast holds only while presenter is the ContactsPresenter built by createPresenter.
        ContactsPresenter presenter = ((ContactsPresenter) this.presenter);

        // getArguments() must be non-null here. A missing key yields a null string, which is
        // passed on to the views as is.
        String colorfulTitle = getArguments().getString("choose_title");
        String description = getArguments().getString("choose_description");
        String imageUrl = getArguments().getString("browser_url");

        // The views are reached through the presenter, not through this fragment directly, so
        // presenter.view must be an instance of this class.
        ChooseTheWayItemView itemView = (ChooseTheWayItemView) presenter.view;
        itemView.titleText.setText(colorfulTitle);
        itemView.descriptionText.setText(description);
        itemView.imageView.loadUrl(imageUrl);
    }

    @Override
    public void setListeners() {
    }

}
