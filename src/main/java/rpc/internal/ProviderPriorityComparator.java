/*
 * Orders ManagedChannelProvider objects by the int that their c() method returns.
 */
package rpc.internal;

import io.grpc.ManagedChannelProvider;
import io.grpc.ManagedChannelRegistry;

import java.util.Comparator;

public class ProviderPriorityComparator implements Comparator {
    public ProviderPriorityComparator(ManagedChannelRegistry managedChannelRegistry) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Subtraction sorts smaller values first, e.g. 3 - 7 = -4 puts o1 first; arguments that
        // are not providers throw ClassCastException.
        return ((ManagedChannelProvider)o1).c() - ((ManagedChannelProvider)o2).c();
    }
}
