/*
 * Holds the methods of one service in a read-only map keyed by name. ServicesBuilder validates
 * each method against its ServiceDescriptor's name and rejects duplicate names. It accumulates
 * ServerMethod entries in its own mutable map. The ServerServices constructor takes a descriptor
 * and a map of such entries and keeps its own copy.
 */
package rpc.internal;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Method definitions of one service, keyed by full method name.
 */
public final class ServerServices {
    public final Map<String, ServerMethod<?, ?>> services; //immut

    public ServerServices(ServiceDescriptor serviceDescriptor,
                          Map<String, ServerMethod<?, ?>> methods) {
        Preconditions.checkNotNull(serviceDescriptor, "serviceDescriptor");
        // Copying into a new HashMap before wrapping means later changes to the caller's map, such
        // as more builder additions, do not show through; HashMap does not keep insertion order.
        this.services = Collections.unmodifiableMap(
                new HashMap<String, ServerMethod<?, ?>>(methods));
    }

    /** Collects the methods of a service. */
    public static final class ServicesBuilder {
        public final ServiceDescriptor serviceDescriptor;
        public final String serviceName;
        public final Map<String, ServerMethod<?, ?>> methods = new HashMap<>();

        public ServicesBuilder(ServiceDescriptor serviceDescriptor) {
            // checkNotNull returns its argument, so a null descriptor fails with
            // NullPointerException before the name is read from it.
            this.serviceDescriptor = Preconditions.checkNotNull(serviceDescriptor, "serviceDescriptor");
            this.serviceName = serviceDescriptor.name;
        }

        /**
         * Add a method to be supported by the service.
         *
         * @param method the {@code Method} supported by the service.
         * @param handler the handler for the service request.
         */
        public <ReqT, RespT> ServicesBuilder addMethod(
                io.grpc.w_2<ReqT, RespT> method,
                MethodHandler<ReqT, RespT> handler) {
            Preconditions.checkNotNull(method, "method must not be null");
            Preconditions.checkNotNull(handler, "handler must not be null");
            // The definition is built before the checks, so when a check fails it is simply
            // discarded and the map stays unchanged.
            ServerMethod<ReqT, RespT> rpcMethodDefinition = new ServerMethod<>(method, handler);
            // With serviceName "Svc", a method whose c is "Other" fails here with
            // IllegalArgumentException, before the duplicate check runs.
            Preconditions.checkArgument(serviceName.equals(method.c),
                    "Method name should be prefixed with service name and separated with '/'. "
                            + "Expected service name: '%s'. Actual fully qualifed method name: '%s'.",
                    serviceName, method.b);
            String name = method.b;
            // Adding a method whose b is already a key throws IllegalStateException rather than
            // replacing the earlier entry.
            Preconditions.checkState(!methods.containsKey(name), "Method by same name already registered: %s",
                    name);
            methods.put(name, rpcMethodDefinition);
            // Returning the builder allows addMethod calls to be chained.
            return this;
        }
    }
}
