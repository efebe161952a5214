/*
 * Implements several orderings in one raw Comparator, chosen by kind. Kind 0 compares File
 * objects, 1 compares Document objects and 2 compares FieldIndex objects, each by delegating to a
 * static helper. Any other kind uses the arguments' own compareTo. The four shared instances cover
 * kinds 0 to 3.
 */
package comparators;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;
import com.google.firebase.firestore.model.Document;
import com.google.firebase.firestore.model.FieldIndex;
import com.google.firebase.firestore.model.a_2;

import java.io.File;
import java.util.Comparator;

@SuppressWarnings("unchecked")
public final class SortComparator implements Comparator {
    public static final SortComparator fileComparator = new SortComparator(0);
    public static final SortComparator documentComparator = new SortComparator(1);
    public static final SortComparator fieldIndexComparator = new SortComparator(2);
    public static final SortComparator naturalComparator = new SortComparator(3);
    // selects which ordering compare() applies
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                return CrashlyticsReportPersistence.a((File) first, (File) second);
            case 1:
                return compareDocuments(first, second);
            case 2:
                return FieldIndex.a((FieldIndex) first, (FieldIndex) second);
            default:
                // Reached for kind 3 and for any value outside 0 to 2, including negatives.
                // Arguments that are not Comparable throw ClassCastException, as do wrongly typed
                // arguments in the other cases.
                return ((Comparable) first).compareTo((Comparable) second);
        }
    }

    private final int compareDocuments(Object object1, Object object2) {
        Document doc1 = (Document) object1;
        Document doc2 = (Document) object2;
        return a_2.a(doc1, doc2);
    }
}
