package app.sections;

/**
 * One letter of a list's alphabet index: the list position where the letter starts, the letter,
 * and whether it is the selected one.
 */
public class SectionHeader {

    public int position;
    public String text;
    public boolean selected;

    public SectionHeader(int position, String text, boolean selected) {
        this.position = position;
        this.text = text;
        this.selected = selected;
    }
}
