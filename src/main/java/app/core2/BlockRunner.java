package app.core2;

import kotlin.jvm.functions.Function0;

/**
 * Runnable that invokes a function block; every variant behaves the same.
 */
public final class BlockRunner implements Runnable {

    public final int variant;
    public final Function0 block;

    @Override
    public final void run() {
        // The block's return value is discarded, and exceptions from it propagate to the caller of
        // run().
        Function0 tmp0 = this.block;
        tmp0.invoke();
    }

    public BlockRunner(Function0 function0, int i) {
        this.variant = i;
        this.block = function0;
    }
}
