/*
 * Abstract Transport base that leaves termination waiting and the two variant factories to
 * subclasses. It gives onIdle an empty default and makes both stream methods throw unless a
 * subclass overrides them.
 */
package rpc.internal;

import java.util.concurrent.TimeUnit;

public abstract class BaseTransport extends Transport {
    /**
     * Unsupported unless overridden.
     */
    public io.grpc.h_2 createStream(boolean withTrace) {
        // Throwing here means a subclass that never overrides this method fails at its first use,
        // not at compile time.
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Unsupported unless overridden.
     */
    public void startStream(io.grpc.h_2 rpc, Runnable then) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public abstract boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;

    public void onIdle() {
    }

    public abstract BaseTransport withOptions();

    public abstract BaseTransport withTimeout();
}
