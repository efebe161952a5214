// Stand-in for viethoa's fast scroller AlphabetItem (com.github.viethoa:fastscroller is not
// served): one letter of the index and the list position its section starts at.
package com.viethoa.models;

public class AlphabetItem {
    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
