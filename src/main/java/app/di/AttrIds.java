/*
 * Holds three constant int arrays: one with a single value and two with two values each.
 */
package app.di;

public final class AttrIds {
    public static final int[] STYLE_FLAGS = new int[]{2130968642};
    public static final int[] STYLE_PAIR = new int[]{2130969324, 2130969325};
    public static final int[] STYLE_GROUP = new int[]{2130968933, 2130968934};
}
