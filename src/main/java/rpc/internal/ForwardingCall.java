/*
 * Passes the overridden ClientCall control calls through unchanged to the object that delegate()
 * returns. delegate() is called again on every forward, so a subclass that returns a different
 * call switches where later calls go. The wildcard type of delegate() suffices because none of
 * these forwards passes a request or response value.
 */
package rpc.internal;

import com.google.common.base.MoreObjects;

/**
 * Call that forwards its methods to a delegate.
 */
public abstract class ForwardingCall<ReqT, RespT> extends io.grpc.ClientCall<ReqT, RespT> {

    /** Returns delegate. */
    public abstract io.grpc.ClientCall<?, ?> delegate();

    @Override
    public void cancel(String message, Throwable cause) {
        delegate().cancel(message, cause);
    }

    @Override
    public io.grpc.Attributes getAttributes() {
        return delegate().getAttributes();
    }

    @Override
    public void halfClose() {
        delegate().halfClose();
    }

    @Override
    public boolean isReady() {
        return delegate().isReady();
    }

    @Override
    public void request(int numMessages) {
        delegate().request(numMessages);
    }

    @Override
    public void setMessageCompression(boolean enable) {
        delegate().setMessageCompression(enable);
    }

    @Override
    public String toString() {
        // The text embeds the delegate's own toString, so nested forwarding calls print as a
        // chain.
        return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
    }
}
