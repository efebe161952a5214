package app.sections;

import com.viethoa.models.AlphabetItem;

/**
 * One letter of a list's alphabet index: the list position where the letter starts, the letter,
 * and whether it is the selected one. It is the fast scroller's alphabet item.
 */
public class SectionHeader extends AlphabetItem {

    public String text;
    public boolean selected;

    public SectionHeader(int position, String text, boolean selected) {
        super(position, text, selected);
        this.text = text;
        this.selected = selected;
    }
}
