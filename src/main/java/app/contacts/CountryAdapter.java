/*
 * Lists countries with their name and dialing code. The constructor copies the input into
 * countries, the full set, and filteredCountries, the set on screen. CountryFilter narrows the
 * full set into the shown one. Section headers and section names come from the first letter of
 * each shown name. All rows report taps to one shared clickListener attached when each row is
 * created.
 */
package app.contacts;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.Country;

import java.util.ArrayList;
import java.util.List;

import app.alphabet.ViewInflater;
import app.dialog.FilterableAdapter;
import app.filter.CountryFilter;
import app.sections.SectionHeader;
import app.ui.CountryPickerView;

public class CountryAdapter extends FilterableAdapter {

    @NonNull
    public final CountryPickerView.Listener callback;
    @NonNull
    public final View.OnClickListener clickListener;
    @NonNull
    public final ArrayList<Country> filteredCountries;
    @NonNull
    public final ArrayList<Country> countries;

    public CountryAdapter(
            @Nullable ArrayList<Country> countries,
            @NonNull View.OnClickListener clickListener,
            @NonNull CountryPickerView.Listener callback) {
        // A null input list gives two empty lists, so the adapter shows nothing instead of
        // throwing.
        int size = countries != null ? countries.size() : 0;

        // Both lists are private copies, so later changes to the caller's list do not reach the
        // adapter.
        this.countries = new ArrayList<>(size);
        filteredCountries = new ArrayList<>(size);

        if (countries != null) {
            this.countries.addAll(countries);
            filteredCountries.addAll(countries);
        }

        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public String getSectionTitle(int index) {
        // Reads the filtered list and needs a non-empty name, since substring(0, 1) on an empty
        // string throws.
        return filteredCountries.get(index).getName().substring(0, 1);
    }

    @Override
    public List<SectionHeader> getSections() {
        ArrayList<SectionHeader> sectionHeaders = new ArrayList<>();
        ArrayList<String> sectionsText = new ArrayList<>();

        if (filteredCountries.isEmpty()) {
            // Do Nothing
        } else {
            for (int i = 0; i < filteredCountries.size(); i++) {
                // Countries with an empty name get no header, which avoids substring throwing on
                // them.
                if (TextUtils.isEmpty(filteredCountries.get(i).getName()))
                    continue;

                // The first character becomes the header. For example, "Chile", "China", "Denmark"
                // give headers (0, "C") and (2, "D").
                String nickname =
                        filteredCountries.get(i).getName().substring(0, 1);

                // Already Exists
                if (sectionsText.contains(nickname))
                    continue;

                sectionsText.add(nickname);
                sectionHeaders.add(new SectionHeader(i, nickname, false));
            }
        }

        return sectionHeaders;
    }

    @Override
    @Nullable
    public BaseEntity getEntity(int index) {
        // The index refers to the filtered list, the same one the rows display.
        return filteredCountries.get(index);
    }

    @NonNull
    @Override
    public String getSectionName(int index) {
        // Same rule as getSectionTitle: an empty name makes substring throw.
        return filteredCountries.get(index).getName().substring(0, 1);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Each call builds a new filter over the full list, so every query starts again from all
        // countries.
        return new CountryFilter(this, countries);
    }

    @Override
    public int getItemCount() {
        return filteredCountries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountryViewHolder viewHolder = (CountryViewHolder) holder;

        viewHolder.title.setText(filteredCountries.get(position).getName());

        // String.valueOf turns the stored code into text whatever its type.
        viewHolder.code.setText(String.valueOf(filteredCountries.get(position).getCountryCode()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = ViewInflater.inflate(
                parent,
                R.layout.search_item,
                parent,
                false);

        // The listener is attached once per created row, so the handler must find the item from
        // the view it receives.
        row.setOnClickListener(clickListener);

        return new CountryViewHolder(row);
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView code;

        public CountryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            code = itemView.findViewById(R.id.tvSubtitle);
        }
    }
}
