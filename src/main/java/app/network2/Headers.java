/*
 * Immutable header list stored as one flat array of alternating names and values, copied from a
 * Builder's list. It offers index lookup of values and a text form with one header per line.
 */
package app.network2;

import java.util.ArrayList;
import java.util.List;

public final class Headers {
    public final String[] namesAndValues;
    private Headers(Builder builder) {
        this.namesAndValues = (String[]) builder.list.toArray(new String[builder.list.size()]);
    }

    public java.lang.String value(int i) {
        // Pair i's value sits at 2i+1, so i=1 reads index 3. Indices outside the array, negatives
        // included, give null.
        int valueIndex = (i * 2) + 1;
        return (valueIndex < 0 || valueIndex >= namesAndValues.length) ? null : namesAndValues[valueIndex];
    }

    public java.lang.String toString() {
        StringBuilder result = new StringBuilder();
        // count is length/2, so an odd trailing name without a value is left out of the text.
        for (int count = namesAndValues.length / 2, i2 = 0; i2 < count; i2++) {
            int nameIndex = i2 * 2;
            String name = (nameIndex < 0 || nameIndex >= namesAndValues.length) ? null : namesAndValues[nameIndex];
            result.append(name).append(": ").append(value(i2)).append("\n");
        }
        return result.toString();
    }

    public static final class Builder {
        public final List<String> list;

        public Builder() {
            list = new ArrayList(20);
        }
    }
}
