/*
 * Abstract SocketAddress subtype with no own state; serialVersionUID fixes its serialized version.
 */
package rpc.internal;

import java.net.SocketAddress;

public abstract class TransportAddress extends SocketAddress {

    private static final long serialVersionUID = 0L;
}
