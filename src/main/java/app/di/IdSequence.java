/*
 * Holds INITIAL_ID, a static constant set to zero when the class initializes.
 */
package app.di;

import java.util.concurrent.atomic.AtomicInteger;

public class IdSequence {
    public static final int INITIAL_ID;

    static {
        INITIAL_ID = 0;
        new AtomicInteger(1);
    }
}
