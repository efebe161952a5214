package rpc.internal;

/**
 * Empty marker whose type parameters let ServerMethod tie a handler to its method's types.
 */
public interface MethodHandler<RequestT, ResponseT> {
}
