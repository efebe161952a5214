/*
 * Describes a service as a name plus a fixed list of io.grpc.w_2 methods. ServiceDescriptorBuilder
 * collects a non-null name and non-null methods in a mutable list. The constructor then validates
 * that list and keeps a read-only copy. Every method's c must equal the name, and no two methods
 * may share the same b.
 */
package rpc.internal;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ServiceDescriptor {

    public final String name;
    public final Collection<io.grpc.w_2<?, ?>> methods;

    public ServiceDescriptor(ServiceDescriptorBuilder b) {
        name = b.name;
        Collection<io.grpc.w_2<?, ?>> methods = b.methodList;
        // The set records each method's b as it is seen; add returns false on a repeat, which
        // trips the duplicate check.
        Set<String> allNames = new HashSet<String>(methods.size());
        for (io.grpc.w_2<?, ?> method : methods) {
            Preconditions.checkNotNull(method, "method");
            String serviceName = method.c;
            // With name "Svc", a method whose c is "Other" throws IllegalArgumentException, and no
            // descriptor is built.
            Preconditions.checkArgument(name.equals(serviceName), "service names %s != %s", serviceName,
                    name);
            Preconditions.checkArgument(allNames.add(method.b), "duplicate name %s",
                    method.b);
        }
        // The list is copied after validation, so methods added to the builder later do not change
        // this descriptor.
        this.methods = Collections.unmodifiableList(new ArrayList<io.grpc.w_2<?, ?>>(b.methodList));

    }

    @Override
    public String toString() {
        // omitNullValues drops the schemaDescriptor entry, so the output shows only name and
        // methods.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("schemaDescriptor", null) // always null
                .add("methods", methods)
                .omitNullValues()
                .toString();
    }

    public static final class ServiceDescriptorBuilder {
        public String name;
        public List<io.grpc.w_2<?, ?>> methodList = new ArrayList<io.grpc.w_2<?, ?>>();

        public ServiceDescriptorBuilder(String name) {
            this.name = Preconditions.checkNotNull(name, "name");
        }

        /**
         * Add a method to be registered.
         */
        public ServiceDescriptorBuilder addMethod(io.grpc.w_2<?, ?> method) {
            // Nulls are rejected as they are added, and the constructor checks each method again.
            methodList.add(Preconditions.checkNotNull(method, "method"));
            return this;
        }
    }

}
