/*
 * Country-code screen contract: loading, error, empty and search states, a default country, the
 * picker, and showing a chosen country.
 */
package app.navigator;

import com.obvovo.data.entity.Country;

public interface CountryCodeNavigator extends BaseNavigator {

    void showCountryLoading();

    void showCountryError();

    void showDefaultCountry();

    void showCountryEmpty();

    void showCountrySearch();

    void showCountryCode(Country selectedCountry, String countryShortName, String dialCode);

    void showCountryPicker();
}
