/*
 * Pairs an io.grpc.w_2 with a MethodHandler; the shared type parameters make the compiler reject a
 * handler whose request or response type differs.
 */
package rpc.internal;

public final class ServerMethod<RequestT, ResponseT> {
    public final io.grpc.w_2<RequestT, ResponseT> method;
    public final MethodHandler<RequestT, ResponseT> handler;

    public ServerMethod(
            io.grpc.w_2<RequestT, ResponseT> method,
            MethodHandler<RequestT, ResponseT> handler) {
        this.method = method;
        this.handler = handler;
    }
}
