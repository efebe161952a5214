/*
 * Handles a tap on a country row in a CountryPickerView by looking up the Country bound to the
 * tapped view and storing it as the search result on the MeetingPointPresenter's model.
 */
package app.ui;

import android.view.View;

import com.obvovo.data.entity.Country;

import app.logging.LoggerFactory;
import app.presenter.MeetingPointPresenter;

public class CountryClickListener implements View.OnClickListener {

    public final CountryPickerView fragment;

    public CountryClickListener(final CountryPickerView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The cast expects getEntityForView to return a Country or null. When the entity or the
        // presenter is missing, the same warning is logged.
        final Country country = (Country) fragment.getEntityForView(view);

        if (country != null) {
            if (fragment.presenter != null) {
                ((MeetingPointPresenter) fragment.presenter).model.setSearchResult(country);
            } else {
                LoggerFactory.getInstance()
                        .warn("CountrySearchViewImpl", "Failed to get entity for view", null);
            }
        } else {
            LoggerFactory.getInstance()
                    .warn("CountrySearchViewImpl", "Failed to get entity for view", null);
        }
    }
}
