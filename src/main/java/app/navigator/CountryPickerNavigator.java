/*
 * Country-picker contract adding list display with the current selection, plus loading and error
 * states.
 */
package app.navigator;

import com.obvovo.data.entity.Country;

import java.util.List;

public interface CountryPickerNavigator extends BaseNavigator {

    void showCountries(List<Country> countries, Country currentCountry);

    void showCountriesLoading();

    void showCountriesError();
}
