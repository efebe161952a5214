/*
 * Android's Filter runs performFiltering on a worker thread and publishResults on the main thread.
 * The country list passed in is only read, never changed. Each result is copied into the adapter's
 * existing filteredCountries list.
 */
package app.filter;

import android.widget.Filter;

import com.obvovo.data.entity.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.contacts.CountryAdapter;

/**
 * Keeps the countries whose name or calling code contains the typed text (ignoring case); an
 * empty text keeps them all. The result replaces the adapter's filtered list.
 */
public class CountryFilter extends Filter {

    public final CountryAdapter adapter;
    public final List<Country> countries;

    public CountryFilter(CountryAdapter adapter, List<Country> countries) {
        this.adapter = adapter;
        this.countries = countries;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A null constraint becomes empty text, which matches every country. Otherwise the
        // trimmed, lowercased text is searched for, e.g. " FR" becomes "fr".
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<Country> found = new ArrayList<>();
        for (Country country : countries) {
            String name = country.getName();
            // A null name only skips the name test. The calling code is compared as text via
            // String.valueOf, so typing "4" keeps codes 44 and 49 alike.
            if (query.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(query))
                    || String.valueOf(country.getCountryCode()).contains(query)) {
                found.add(country);
            }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Clearing and refilling keeps the adapter's list object the same, so other holders of
        // that list see the new result.
        adapter.filteredCountries.clear();
        adapter.filteredCountries.addAll((List<Country>) results.values);
        adapter.notifyDataSetChanged();
    }
}
