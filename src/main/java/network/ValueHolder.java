/*
 * Pairs a value with an int flags field. The List and Object constructors store an HTTP status
 * there. The no-arg form instead stores an int[10] and uses flags as a bitmask of the slots
 * putValue has set.
 */
package network;

import java.util.List;

public class ValueHolder<T> {
    // records which constructor built this holder
    public final int kind;
    public int flags;
    public T value;

    public ValueHolder() {
        value = (T) new int[10];
        kind = 2;
    }

    public ValueHolder(List arrayList, int httpResult) {
        value = (T) arrayList;
        flags = httpResult;
        kind = 1;
    }

    public ValueHolder(Object obj, int httpResult) {
        kind = 0;
        value = (T) obj;
        flags = httpResult;
    }

    public int getFlags() {
        switch (kind) {
            case 0:
                return flags;
            default:
                return flags;
        }
    }

    /**
     * After putValue(7, 500), bit 0x80 and slot 7 are set, so this returns 500; otherwise it
     * returns 0xffff.
     */
    public int getLimit() {
        return ((flags & 0x80) != 0) ? ((int[]) value)[7] : 0xffff;
    }

    public ValueHolder putValue(int index, int limit) {
        T obj;
        if (index >= 0 && index < ((int[]) (obj = value)).length) {
            flags |= 1 << index;
            ((int[]) obj)[index] = limit;
        }

        return this;
    }
}
