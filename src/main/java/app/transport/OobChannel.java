/*
 * Transport for out-of-band calls. Only newCall, createStream, target and getTag return: newCall
 * hands the method, the options and the executor taken from the options' b field to CallImpl, with
 * its last three arguments null. createStream reports IDLE, and target and getTag return null.
 * awaitTermination, withOptions, withTimeout and toString never return, because each ends with
 * throw null, which raises a NullPointerException.
 */
package app.transport;

import com.google.common.base.MoreObjects;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import rpc.internal.BaseTransport;
import rpc.internal.Tag;
import rpc.internal.Taggable;

/**
 * Channel used for out-of-band calls; termination and shutdown are not supported.
 */
public final class OobChannel extends BaseTransport implements Taggable<Object> {

    static {
        Logger.getLogger(OobChannel.class.getName());
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        throw null;
    }

    @Override
    public BaseTransport withOptions() {
        io.grpc.c0_2.n.h("OobChannel.shutdown() called");
        throw null;
    }

    @Override
    public BaseTransport withTimeout() {
        io.grpc.c0_2.n.h("OobChannel.shutdownNow() called");
        throw null;
    }

    @Override
    public String toString() {
        MoreObjects.toStringHelper(this);
        throw null;
    }

    @Override
    public <RequestT, ResponseT> io.grpc.d_2<RequestT, ResponseT> newCall(io.grpc.w_2<RequestT, ResponseT> method, io.grpc.b_2 callOptions) {
        Executor executor;
        // Both arms yield callOptions.b, so a null b is passed on as a null executor.
        executor = callOptions.b == null ? null : callOptions.b;
        return new CallImpl<>(method, executor, callOptions, null, null, null);
    }

    @Override
    public io.grpc.h_2 createStream(boolean signatureAlgorithm) {
        // Returns IDLE whatever the flag is.
        return io.grpc.h_2.IDLE;
    }

    @Override
    public String target() {
        return null;
    }

    @Override
    public Tag getTag() {
        return null;
    }
}
