package app.dialog;

import android.widget.Filterable;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.data.entity.BaseEntity;

import java.util.List;

import app.sections.SectionHeader;

/**
 * Base of the searchable lists (contacts, countries, members, invitations): a RecyclerView
 * adapter with a text filter, the entity shown at each row, and the alphabet index that the
 * fast scroller shows next to the list.
 */
public abstract class FilterableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The entity shown at the given row of the filtered list.
     */
    @Nullable
    public abstract BaseEntity getEntity(int index);

    /**
     * One header per letter, at the row where the letter starts.
     */
    public abstract List<SectionHeader> getSections();

    /**
     * The letter of the given row.
     */
    public abstract String getSectionName(int index);

    @Nullable
    public BaseEntity getItem(int position) {
        return getEntity(position);
    }

    /**
     * The letters for the fast scroller.
     */
    public List<SectionHeader> getItems() {
        return getSections();
    }

    public List<SectionHeader> getAlphabetItems() {
        return getSections();
    }

    /**
     * The text of the scroller's bubble for the given row.
     */
    public String getSectionTitle(int index) {
        return getSectionName(index);
    }
}
