package rpc.internal;

import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Resolves socket addresses.
 */
public interface AddressResolver {

    /**
     * Resolves a SocketAddress to a {@link TransportAddress}.
     */
    TransportAddress resolve(SocketAddress server) throws UnknownHostException;
}
