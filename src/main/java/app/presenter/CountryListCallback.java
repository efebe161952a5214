/*
 * Turns a fetched country list into the picker's starting state: the sorted countries plus one
 * preselected by the SIM's country code. Failures are posted to the main looper as ErrorRunnable
 * type 1. Success runs on whichever thread calls onSuccess and drives the navigator directly.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;
import app.navigator.CountryPickerNavigator;
import com.obvovo.data.entity.Country;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class CountryListCallback implements ResultCallback {
    public final MainPresenter presenter;

    public CountryListCallback(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        MainPresenter mainPresenter = this.presenter;
        Objects.requireNonNull(mainPresenter);
        new Handler(mainPresenter.getContext().getMainLooper()).post(new ErrorRunnable(mainPresenter, th, 1));
    }

    @Override
    public void onSuccess(Object obj) {
        List arrayList = (List) obj;
        HashMap hashMap = new HashMap();
        // Sorts the caller's list in place by Country's natural order, so this same list object
        // reaches showCountries already ordered.
        Collections.sort(arrayList);
        for (int i = 0; i < arrayList.size(); i++) {
            // Indexes countries by id for the lookup below; with duplicate ids the later entry
            // wins.
            hashMap.put(((Country) arrayList.get(i)).getId(), (Country) arrayList.get(i));
        }
        // Preselect the SIM's country, falling back to the US
        Country country = (Country) hashMap.get(this.presenter.telephonyManager.getSimCountryIso().toUpperCase());
        // getSimCountryIso gives a lowercase code such as "fr", which is uppercased to "FR" to
        // match the ids. If neither that code nor "US" is a key, showCountries receives a null
        // country.
        if (country == null) {
            country = (Country) hashMap.get("US");
        }
        ((CountryPickerNavigator) this.presenter.navigator).showCountries(arrayList, country);
    }
}
