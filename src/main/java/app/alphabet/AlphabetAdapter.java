/*
 * Binds a list of section headers into rows of clickable letters. Each row shows the header text:
 * bold in the accent colour when the header is selected, normal in the default text colour
 * otherwise. A tap goes through AlphabetClickListener, which reads this adapter's public listener
 * field only at click time, so the listener can be set or replaced after rows are bound. Entries
 * that are null or have null text get a row with cleared text and no click handler.
 */
package app.alphabet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;

import java.util.List;

import app.sections.SectionHeader;

public class AlphabetAdapter extends RecyclerView.Adapter {

    /**
     * Read on every tap rather than captured at bind time; while it is null, taps on letters do
     * nothing.
     */
    public AlphabetListener listener;

    public Context context;
    public List<SectionHeader> items;

    public AlphabetAdapter(Context context, List<SectionHeader> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the list shows zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        AlphabetViewHolder holder = (AlphabetViewHolder) viewHolder;

        SectionHeader item = items.get(i);

        holder.bindData(item);

        // A recycled holder may still carry the text and click handler of an earlier letter, so
        // both are cleared for null entries. Without this, a blank row could jump to an old
        // section.
        if (item != null && item.text != null)
            holder.setListener(new AlphabetClickListener(holder, item, i));
        else {
            holder.setListener(null);
            holder.textView.setText(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View row = ViewInflater.inflate(viewGroup, R.layout.chat_item_day_separator, viewGroup, false);
        return new AlphabetViewHolder(row);
    }

    public class AlphabetViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        /**
         * Gives the click listener a route back to the owning adapter and, through it, to the
         * current listener field.
         */
        public final AlphabetAdapter adapter = AlphabetAdapter.this;

        public AlphabetViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tvDay);
        }

        public void bindData(SectionHeader sectionHeader) {
            // Both early returns leave the old text and style in place; onBindViewHolder clears
            // the text afterwards for these cases.
            if (sectionHeader == null) return;

            if (sectionHeader.text == null) return;

            textView.setText(sectionHeader.text);

            if (sectionHeader.selected)
                textView.setTypeface(null, Typeface.BOLD);
            else
                textView.setTypeface(null, Typeface.NORMAL);

            textView.setTextColor(
                    sectionHeader.selected ?
                            context.getResources().getColor(R.color.colorAccent) :
                            context.getResources().getColor(R.color.primary_text_default_material_light));

        }

        public void setListener(AlphabetClickListener listener) {
            textView.setOnClickListener(listener);
        }
    }

    /**
     * AlphabetClickListener casts any listener set here to RecyclerViewFastScroller.d_2, so an
     * object of any other type makes taps throw ClassCastException.
     */
    public interface AlphabetListener {

    }
}
