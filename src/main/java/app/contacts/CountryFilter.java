package app.contacts;

import android.text.TextUtils;
import android.widget.Filter;

import com.obvovo.data.entity.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the country picker by the typed text: a country stays when its name contains the text
 * (ignoring case). An empty text shows every country.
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
        List<Country> matches = new ArrayList<>();
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        for (Country country : countries) {
            String name = country.getName() == null ? "" : country.getName().toLowerCase(Locale.ROOT);
            if (TextUtils.isEmpty(text) || name.contains(text)) {
                matches.add(country);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredCountries.clear();
        adapter.filteredCountries.addAll((List<Country>) results.values);
        adapter.notifyDataSetChanged();
    }
}
