/*
 * Keeps a reference to a CountryPickerView as its CountryPickerView.Listener and declares no
 * methods of its own.
 */
package app.ui;

public class CountrySearchCallback implements CountryPickerView.Listener {

    public final CountryPickerView fragment;

    public CountrySearchCallback(final CountryPickerView fragment) {
        this.fragment = fragment;
    }
}
